// Stand-in for the permission result that PictureSelector 2.x bundled with its RxPermissions
// (com.luck.picture.lib.permissions.Permission); the served 2.7.3 builds no longer ship it.
package com.luck.picture.lib.permissions;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
