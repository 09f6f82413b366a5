/*
 * Empty abstract base class with no fields or methods, so only subclasses can be instantiated.
 */
package com.xiaomi.channel.common.network.cookie;

public abstract class CookieHandler {

}
