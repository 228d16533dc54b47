/*
 * Gives subclasses one storage-permission flow. They call requestStoragePermission or
 * lacksStoragePermissions and override onPermsGranted and onPermsDenied, which receive the outcome
 * for the request code. On Android R and later it uses all-files access through a settings screen,
 * answered in onActivityResult. Earlier versions request runtime read and write permissions,
 * answered in onRequestPermissionsResult. It also shows messages through one reused toast.
 */
package hpl.kivii.choosefile.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import hpl.kivii.choosefile.util.KeyBoardUtils;

/**
 * requestPermissions
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Remembers which request code opened the settings screen, so onActivityResult can tell that
     * return apart from other results. It defaults to 0.
     */
    private int mExternalStorageManagerRequestCode;

    protected Toast mToast;

    public BaseActivity() {
        super();
    }

    protected void requestPerms(int requestCode, String... perms) {
        requestPermissions(perms, requestCode);
    }

    protected boolean lacksPermissions(String... perms) {
        for (String perm : perms) {
            // Returns true as soon as any permission is missing, and false for an empty list.
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被打断时结果为空数组，按未授权处理
        if (grantResults.length == 0) {
            onPermsDenied(requestCode);
            return;
        }
        // Every permission must be granted. A single refusal reports denial for the whole request,
        // and exactly one callback fires.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermsDenied(requestCode);
                return;
            }
        }
        onPermsGranted(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome comes from querying isExternalStorageManager again; resultCode is not
        // consulted.
        if (requestCode == mExternalStorageManagerRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                onPermsDenied(requestCode);
            }
        }
    }

    /**
     * 请求获取文件读写权限的统一方法
     */
    protected void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If access is already held, the grant callback fires at once and no screen opens.
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                mExternalStorageManagerRequestCode = requestCode;
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The "package:" URI opens the settings page for this app rather than the general
                // list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The same code is stored and passed here, so onActivityResult can match it.
                startActivityForResult(intent, requestCode);
            }
        } else {
            requestPerms(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 是否缺少获取文件读写权限的统一方法
     */
    protected boolean lacksStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return !Environment.isExternalStorageManager();
        } else {
            return lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void toast(String msg) {
        // The message is dropped while the activity is finishing or destroyed.
        if (!isDestroyed() && !isFinishing()) {
            KeyBoardUtils.closeKeyboard(this);
            // One Toast is reused, so a new message replaces the current text instead of stacking
            // another toast.
            if (mToast == null) {
                mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        }
    }

    /**
     * Both callbacks are empty by default, so subclasses override only the outcomes they handle.
     */
    protected void onPermsDenied(int requestCode) {
    }

    protected void onPermsGranted(int requestCode) {
    }
}
