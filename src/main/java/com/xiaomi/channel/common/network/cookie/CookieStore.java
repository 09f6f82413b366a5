/*
 * Contract for storing cookies against a URI and returning the list of cookies for a URI.
 */
package com.xiaomi.channel.common.network.cookie;

import java.net.URI;
import java.util.List;

public interface CookieStore {
  void add(URI uri, HttpCookie cookie);

  List<HttpCookie> get(URI uri);
}
