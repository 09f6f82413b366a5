/*
 * Circle-list header model that adds nothing to CommonHeaderInfo and only gives it its own type.
 */
package com.miui.miuibbs.business.circle.circlelist;

public class CircleHeaderInfo extends CommonHeaderInfo {
}
