/*
 * Request marker interface that defines only the HTTP request type constant.
 */
package com.miui.miuibbs.base;

public interface IRequest {

    int TYPE_HTTP = 1;

}
