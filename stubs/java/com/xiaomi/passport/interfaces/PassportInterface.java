// Stand-in for the account SDK's PassportInterface: host hooks; nothing in this build calls them.
package com.xiaomi.passport.interfaces;

public interface PassportInterface {
}
