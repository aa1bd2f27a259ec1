/*
 * Maps each permission name to a Chinese label. Both storage permissions share one label, so a
 * denial of either reads the same, and a permission missing from the map has no label.
 */
package permission;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * The readable name of each permission the app asks for, shown when a denial sends the user to
 * the system settings.
 */
public class PermissionMessages {
    public static final Map<String, String> messages = new HashMap<>();

    static {
        messages.put(Manifest.permission.CAMERA, "相机权限");
        messages.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
        messages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        messages.put(Manifest.permission.READ_MEDIA_IMAGES, "相册权限");
    }
}
