/* Stand-in for the AMap search SDK: a type of a callback the app leaves empty. */
package com.amap.api.services.route;

public class WalkRouteResult {
}
