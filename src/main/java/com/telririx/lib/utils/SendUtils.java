/*
 * Shares a set of files through the system chooser, turning each file into a content or file Uri
 * depending on the API level and choosing a single- or multi-item send action by count.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class SendUtils {
    /**
     * 分享多个文件
     *
     * @param files   文件集合
     * @param context 上下文
     */
    public static void shareMulti(File[] files, Context context) {
        if (files == null || files.length == 0) {
            return;
        }
        ArrayList<Uri> list = new ArrayList<>();
        int length = files.length;
        Log.e("shareMultifile: ", String.valueOf(length));
        for (int i = 0; i < length; i++) {
            // From API 24 plain file Uris may not be exposed to other apps, so a FileProvider Uri
            // is built; the authority packageName + ".file.provider" must match the provider
            // declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                list.add(Uri.parse(FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", files[i]).toString()));
            } else {
                list.add(Uri.fromFile(files[i]));
            }
        }
        if (list.size() == 0) {
            return;
        }
        Intent shareIntent = new Intent();
        if (list.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, list.get(0));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, "选择分享打开方式");
        context.startActivity(chooser);
    }
}
