// Stand-in for the Didomi consent SDK: the user's consent choices, as Didomi.userStatus gives them.
package io.didomi.sdk

class UserStatus(val purposes: Purposes, val vendors: Vendors) {
    class Purposes(val global: Ids)
    class Vendors(val global: Ids)
    class Ids(val enabled: Set<String>, val disabled: Set<String>)
}
