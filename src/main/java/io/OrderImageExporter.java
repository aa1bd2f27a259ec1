/*
 * Turns an ID-photo order's photos into files. Each export method starts a background thread that
 * deletes and recreates a folder named after the order number under PathConfig.orderPhoto or
 * PathConfig.orderOrigin. It then reads each entry's <name>.png and writes <name>.png plus one
 * <name>-<sort> file per extra background color. For each entry, IdphotoDatabaseManager supplies a
 * spec by getExpressId() (else cloud id 1), a chosen color by getPayTime(), and a color list from
 * the spec's cover ids. Images are recolored with BitmapUtils.changeBackground and then scaled to
 * getDpi() or twice that wide, copied unchanged, or laid on print sheets. Results reach
 * ExportCallback from the worker thread, and checkOrderSpecs is the only method that runs
 * synchronously.
 */
package io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;
import app.database.IdphotoPrint;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import config.PathConfig;
import callback.ExportCallback;
import image.BitmapUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Handles exporting order photos to different directories with various output formats.
 */
public class OrderImageExporter {

    /**
     * Returns 1 when both the order and the database manager are given, otherwise 0.
     */
    public static int checkOrderSpecs(IdphotoOrder idphotoOrder, IdphotoDatabaseManager idphotoDBManager) {
        // Both arguments are checked before either is used, so a missing order or manager gives 0
        // without touching the database. Every later path that does not throw ends in a return of
        // 1.
        if (idphotoOrder == null || idphotoDBManager == null) {
            return 0;
        }

        // getType() returns a wrapper object, since the export methods call toString() on it. This
        // comparison unboxes it, so a null type throws out of this method instead of returning.
        // Any type other than 1 returns 1 at once.
        if (idphotoOrder.getType() != 1) {
            return 1;
        }

        List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
        // A null or empty entry list also gives 1, so only type-1 orders with at least one entry
        // reach the loop below.
        if (pics == null || pics.size() <= 0) {
            return 1;
        }

        int picsSize = pics.size();
        for (int i = 0; i < picsSize; i++) {
            IdphotoOrderInfo orderPhoto = pics.get(i);
            // Null entries are passed over here, so a list holding nulls still ends in a return of
            // 1 rather than throwing.
            if (orderPhoto == null) {
                continue;
            }

            // Entries without a positive spec id look up the spec under cloud id 1.
            long id = 1;
            if (orderPhoto.getExpressId() > 0) {
                id = orderPhoto.getExpressId();
            }

            // The spec is looked up by cloud id, using the entry's positive getExpressId() or else
            // 1. An entry whose spec is not found is skipped and does not change the result.
            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(id);
            if (idphoto == null) {
                continue;
            }

            // getCover() is split on commas, so a cover of "3,5,7" yields three id strings and an
            // empty cover yields one empty string. A null cover throws, and this method has no
            // catch, so the exception reaches the caller.
            String[] covers = idphoto.getCover().split(",");
            if (covers == null || covers.length <= 0) {
                continue;
            }

            Arrays.asList(covers);
        }
        // Reached after the loop whatever it found, so for a non-null order and manager the value
        // is 1 unless one of the calls above threw.
        return 1;
    }

    // Export the order's photos to the export directory.
    public static void exportOrderPhotos(final IdphotoOrder idphotoOrder, final Context context, final ExportCallback callback) {
        // A null order returns before any thread starts, so the callback is not called at all in
        // that case. A caller waiting on the callback has to treat a null order on its own side.
        if (idphotoOrder == null) {
            return;
        }

        // All file and database work happens on this new thread, which nothing joins. The method
        // therefore returns before any file is written, and the outcome arrives only through
        // onExportSuccess or onExportFailed, both called on this worker thread rather than the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local database manager instance.
                    IdphotoDatabaseManager idphotoDBManager = IdphotoDatabaseManager.getInstance(context);

                    // File path to the export directory.
                    String filePath = PathConfig.orderPhoto + idphotoOrder.getOrderNo() + "/";
                    // The order folder under PathConfig.orderPhoto is deleted and remade before
                    // any entry is handled, so files from an earlier export of this order number
                    // are removed. The isFileExist guards before later saves therefore only see
                    // files written in this run. exportOrderPhotosWithSheet, exportFirstOrderPhoto
                    // and saveOrderPhotos with type 1 clear this same folder.
                    if (FileUtils.isFolderExist(filePath)) {
                        FileUtils.deleteFile(filePath);
                    }
                    FileUtils.makeFolders(filePath);

                    // Entries are handled in list order. A null entry makes getName() throw, which
                    // ends the whole run in onExportFailed and leaves the files of earlier entries
                    // in the folder.
                    List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
                    if (pics != null && pics.size() > 0) {
                        int picsSize = pics.size();
                        for (int i = 0; i < picsSize; i++) {
                            IdphotoOrderInfo orderPhoto = pics.get(i);
                            // Every path for an entry is built from its name. For "a" the sources
                            // are PathConfig.orderPhoto + "a.png" or PathConfig.orderOrigin +
                            // "a.png", and the outputs are "a.png" and "a-<sort>.jpeg" in the
                            // order folder, so an empty name is skipped.
                            if (StringUtils.isEmpty(orderPhoto.getName())) {
                                continue;
                            }

                            // Entries without a positive spec id use cloud id 1 for the spec lookup.
                            long id = 1;
                            if (orderPhoto.getExpressId() > 0) {
                                id = orderPhoto.getExpressId();
                            }

                            // Load the ID photo specification.
                            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(id);
                            // getType() is a wrapper object, so toString() here and the == 1 test
                            // below throw on a null type. The spec looked up above may also be
                            // null, for example when cloud id 1 is absent; then the first
                            // idphoto.getDpi() call throws. Either way the run ends in
                            // onExportFailed.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            Bitmap bitmap = null;
                            IdphotoColor idphotoColor = null;
                            List<IdphotoColor> idphotoColors = null;
                            // Only type-1 orders get this preload and the extra-color pass at the
                            // end. For any other type, bitmap starts null and only the
                            // getPayTime() branches below write a file, so such an order yields
                            // just <name>.png per entry.
                            if (idphotoOrder.getType() == 1) {
                                if (orderPhoto.getExpressId() > 0) {
                                    Log.e("run2: ", "4");
                                    // With a positive getPayTime() or a count of 2, nothing is
                                    // loaded here and bitmap stays null, which leaves the later
                                    // steps to read orderPhoto. Otherwise the image comes from
                                    // orderOrigin.
                                    if (orderPhoto.getPayTime() > 0 || idphotoOrder.getCount() == 2) {
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        FileUtils.isFileExist(sbPath.toString());
                                    } else {
                                        StringBuilder savePath = new StringBuilder(PathConfig.orderOrigin);
                                        savePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(savePath.toString());
                                        if (exists) {
                                            // BitmapFactory.decodeFile returns null for a file it
                                            // cannot decode. getWidth() then throws, and the run
                                            // ends in onExportFailed even though the file exists.
                                            bitmap = BitmapFactory.decodeFile(savePath.toString());
                                            Log.e("run2: ", "6");
                                            float mWidth = bitmap.getWidth();
                                            float mHeight = bitmap.getHeight();
                                            // Resize the image.
                                            Matrix matrix = new Matrix();
                                            // One factor is used for both axes, so the aspect
                                            // ratio is kept and the width becomes getDpi() pixels.
                                            // For example, a 1200x1600 source with getDpi() 295
                                            // gets 295/1200 ≈ 0.246 and comes out about 295x393.
                                            float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                            float scaleHeight = scaleWidth;
                                            matrix.postScale(scaleWidth, scaleHeight);
                                            // When this orderOrigin load succeeds, bitmap is
                                            // non-null and the later bitmap == null loads are
                                            // skipped. A non-positive getPayTime() also leaves no
                                            // chosen color, so no <name>.png is written for the
                                            // entry; this image only lets the extra-color pass
                                            // run.
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                    (int) mWidth, (int) mHeight, matrix, true);
                                        }
                                    }
                                } else {
                                    // Type-1 entries without a positive spec id are read from orderPhoto,
                                    // scaled and saved as <name>.png straight away. Later saves
                                    // under that name for this entry are then skipped.
                                    StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                    mSavePath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(mSavePath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                        Log.e("run2: ", "7");
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        // This save has no existence check, so a later entry with
                                        // the same name in this order overwrites the file written
                                        // here.
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                            }
                            if (orderPhoto.getPayTime() > 0) {
                                // getPayTime() is passed to getColorByCloudId as a color cloud id.
                                // Zero or a negative value leaves idphotoColor null, and then no
                                // recolor with a chosen color happens for this entry.
                                idphotoColor = idphotoDBManager.getColorByCloudId(orderPhoto.getPayTime());
                            }

                            // Load the colors listed for this ID photo.
                            if (idphoto != null) {
                                // getCover() lists color cloud ids separated by commas, so "3,5,7"
                                // becomes ["3","5","7"] and getColorsByCloudIds loads those colors
                                // for the extra-color pass. A null cover throws and ends the run
                                // in onExportFailed.
                                String[] covers = idphoto.getCover().split(",");
                                if (covers != null && covers.length > 0) {
                                    List<String> coverPhotos = Arrays.asList(covers);
                                    idphotoColors = idphotoDBManager.getColorsByCloudIds(coverPhotos);
                                }
                            }

                            Log.e("ordercolorrun: ", orderPhoto.getPayTime() + "");
                            // Only exactly zero takes this branch. A negative getPayTime() takes
                            // the else branch, where idphotoColor is also null, so nothing is
                            // recolored there.
                            if (orderPhoto.getPayTime() == 0) {
                                Log.e("run: ", "kong");
                                if (bitmap == null) {
                                    Log.e("run2: ", "konh");
                                    // Reached for orders other than type 1, or when nothing was
                                    // preloaded. Color.parseColor reads "#AARRGGBB", and the alpha
                                    // here is 00, so the stored photo gets a transparent
                                    // background; it is then scaled to getDpi() wide and saved as
                                    // <name>.png.
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        // changeBackground receives getDpi() and getPrintType() in
                                        // the positions where saveOrderPhotos passes the bitmap's
                                        // own width and height.
                                        bitmap = BitmapUtils.changeBackground(bitmap,
                                                idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor("#00000000"));
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                                // If the original photo and background color exist, output the photo.
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    bitmap = BitmapUtils.changeBackground(bitmap,
                                            idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", "13");
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            } else {
                                if (bitmap == null) {
                                    Log.e("run: ", "0");
                                    // For a positive getPayTime() with nothing preloaded, the
                                    // stored photo is decoded and scaled but not saved. It only
                                    // makes bitmap non-null so that the recolor block below can
                                    // run.
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "122");
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    // The image is decoded again from orderPhoto, so the recolor
                                    // starts from the stored file rather than from any bitmap
                                    // loaded or scaled earlier. The earlier bitmap only decides
                                    // whether this block runs.
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    Bitmap sourceBitmap = bitmap;
                                    // The chosen color's getName() goes through Color.parseColor,
                                    // which accepts strings such as "#RRGGBB" or "#AARRGGBB". Any
                                    // other string throws IllegalArgumentException and ends the
                                    // run in onExportFailed.
                                    bitmap = BitmapUtils.changeBackground(sourceBitmap,
                                            idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    Log.e("run2: ", String.valueOf(sourceBitmap.getHeight()));
                                    Log.e("run2: ", "12");
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    // The factor is taken from the recolored width, so whatever
                                    // size changeBackground returns, the saved file is getDpi()
                                    // pixels wide. For example, a 600-wide result with getDpi()
                                    // 295 scales by about 0.49.
                                    float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                    Log.e("run2: ", String.valueOf(scaleWidth));
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        // The guard keeps the first <name>.png written in this
                                        // run. That may be the one saved by the type-1 preload
                                        // above or one from an earlier entry with the same name.
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            }
                            // Output the other color versions of this ID photo.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            if (idphotoOrder.getType() == 1) {
                                // Each color below decodes its own copy from orderPhoto. The bitmap
                                // here only has to be non-null for the color loop to run.
                                if (bitmap == null) {
                                    // Same orderPhoto source as the earlier fallbacks. The scaled
                                    // result is never saved, and a file that fails to decode
                                    // throws on getWidth().
                                    StringBuilder savePath = new StringBuilder(PathConfig.orderPhoto);
                                    savePath.append(orderPhoto.getName()).append(".png");
                                    boolean exists = FileUtils.isFileExist(savePath.toString());
                                    if (exists) {
                                        bitmap = BitmapFactory.decodeFile(savePath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "8");
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                // Every color from the cover list is rendered except the chosen
                                // one, which already went into <name>.png. The match uses getId()
                                // with equals, so a chosen color whose id is null throws here.
                                if (idphotoColors != null && bitmap != null) {
                                    int colorsSize = idphotoColors.size();
                                    for (int j = 0; j < colorsSize; j++) {
                                        if (idphotoColor != null) {
                                            if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                continue;
                                            }
                                        }
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        // Each color decodes the stored photo afresh, so one
                                        // color's background does not carry into the next color's
                                        // file.
                                        Bitmap mBitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        mBitmap = BitmapUtils.changeBackground(mBitmap,
                                                idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColors.get(j).getName()));
                                        float mWidth = mBitmap.getWidth();
                                        float mHeight = mBitmap.getHeight();
                                        Log.e("run2: ", "11");
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        // As in the other steps, the width becomes getDpi(). With
                                        // getDpi() 413 and an 826-wide recolored image the factor
                                        // is 0.5, giving a 413-wide file.
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        Bitmap colorBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        Log.e("run2: ", "9");
                                        if (colorBitmap != null) {
                                            // Files are named <name>-<sort>.jpeg from the color's
                                            // getSort(). Two colors with the same sort value share
                                            // one name, and the guard keeps whichever was written
                                            // first.
                                            if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg")) {
                                                BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg", colorBitmap);
                                                Log.e("run2: ", "10");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported once all entries are processed, even when some produced
                    // no file because a source file, spec or color was absent. Only a thrown
                    // exception reports failure.
                    if (callback != null) {
                        callback.onExportSuccess();
                    }
                } catch (Exception ex) {
                    // The catch spans the whole run, so a failure part-way leaves earlier entries'
                    // files in the folder, and the callback gives no sign of which entries
                    // finished.
                    if (callback != null) {
                        callback.onExportFailed();
                    }
                }
            }
        }).start();
    }

    // Copy or recolor the order's photos into the export or save directory without resizing.
    public static void saveOrderPhotos(final IdphotoOrder idphotoOrder, final int type, final Context context, final ExportCallback callback) {
        // A null order returns before a thread starts and without calling the callback. The type
        // argument only picks the target folder below.
        if (idphotoOrder == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local database manager instance.
                    IdphotoDatabaseManager idphotoDBManager = IdphotoDatabaseManager.getInstance(context);
                    // File path to the requested directory.
                    String filePath = null;
                    // type 1 targets orderPhoto, and any other value, including 0, targets orderOrigin.
                    // Either way the folder is named after the order number.
                    if (type == 1)
                        filePath = PathConfig.orderPhoto + idphotoOrder.getOrderNo() + "/";
                    else
                        filePath = PathConfig.orderOrigin + idphotoOrder.getOrderNo() + "/";

                    // Deleting the folder first means the isFileExist guards below only protect
                    // files written earlier in this run. With a type other than 1, this is the
                    // same orderOrigin folder that exportOrderPhotosDouble and
                    // exportFirstOrderPhotoDouble clear and fill.
                    if (FileUtils.isFolderExist(filePath)) {
                        // Clear the existing directory.
                        FileUtils.deleteFile(filePath);
                    }
                    // Create the directory.
                    FileUtils.makeFolders(filePath);

                    List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
                    if (pics != null && pics.size() > 0) {
                        int picsSize = pics.size();
                        for (int i = 0; i < picsSize; i++) {
                            IdphotoOrderInfo orderPhoto = pics.get(i);
                            // Empty names are skipped. A null entry throws on getName() and ends
                            // the run in onExportFailed, keeping any files already copied or
                            // saved.
                            if (StringUtils.isEmpty(orderPhoto.getName())) {
                                continue;
                            }
                            Bitmap bitmap = null;
                            IdphotoColor idphotoColor = null;
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            // Only type-1 orders preload. For other types, the recolor branch
                            // below decodes the orderPhoto file itself when a color is chosen, and
                            // no extra colors are written.
                            if (idphotoOrder.getType() == 1) {
                                if (orderPhoto.getExpressId() > 0) {
                                    // orderOrigin is read only when getPayTime() is not positive
                                    // and the count is not 2. Every other type-1 case reads
                                    // orderPhoto. Nothing in this method resizes, so images keep
                                    // their decoded size.
                                    if (orderPhoto.getPayTime() <= 0 && idphotoOrder.getCount() != 2) {
                                        StringBuilder savePath = new StringBuilder(PathConfig.orderOrigin);
                                        savePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(savePath.toString());
                                        if (exists) {
                                            // Nothing in this method reads the bitmap's size
                                            // before a null check. A file that exists but fails to
                                            // decode therefore just leaves bitmap null instead of
                                            // ending the run.
                                            bitmap = BitmapFactory.decodeFile(savePath.toString());
                                        }
                                    } else {
                                        StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                        mSavePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(mSavePath.toString());
                                        if (exists) {
                                            bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                        }
                                    }
                                } else {
                                    StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                    mSavePath.append(orderPhoto.getName()).append(".png");
                                    boolean exists = FileUtils.isFileExist(mSavePath.toString());
                                    if (exists) {
                                        bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                    }
                                }
                            }

                            if (orderPhoto.getPayTime() > 0) {
                                // getPayTime() is used as the chosen color's cloud id. For zero
                                // the branch below copies the file, and for a negative value no
                                // <name>.png is written because idphotoColor stays null.
                                idphotoColor = idphotoDBManager.getColorByCloudId(orderPhoto.getPayTime());
                            }

                            // Entries without a positive spec id fall back to cloud id 1. The spec is
                            // only needed for the cover list in this method, so a null spec just
                            // means no extra colors.
                            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(orderPhoto.getExpressId() > 0 ? orderPhoto.getExpressId() : 1);
                            List<IdphotoColor> idphotoColors = null;
                            if (idphoto != null) {
                                // A cover such as "3,5,7" gives three color ids for the
                                // extra-color pass. A null cover throws inside the try and reports
                                // onExportFailed.
                                String[] covers = idphoto.getCover().split(",");
                                if (covers != null && covers.length > 0) {
                                    List<String> coverPhotos = Arrays.asList(covers);
                                    idphotoColors = idphotoDBManager.getColorsByCloudIds(coverPhotos);
                                }
                            }

                            // A getPayTime() of 0 copies the orderPhoto file with
                            // FileUtils.copyFile instead of re-encoding it. A bitmap loaded from
                            // orderOrigin above is not used for this case.
                            if (orderPhoto.getPayTime() == 0) {
                                StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                sbPath.append(orderPhoto.getName()).append(".png");
                                // The copy needs the source present and the target absent. Since
                                // the folder was just cleared, the target exists only if an
                                // earlier entry had the same name.
                                if (FileUtils.isFileExist(sbPath.toString()) && !FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                    FileUtils.copyFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png", filePath + orderPhoto.getName() + ".png");
                                }
                            } else {
                                // For a positive getPayTime(), any preload already came from
                                // orderPhoto, because orderOrigin is read only for non-positive
                                // values. Otherwise the same orderPhoto file is decoded here.
                                if (bitmap == null) {
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                    }
                                }
                                if (bitmap != null && idphotoColor != null) {
                                    // changeBackground gets the bitmap's own width and height, and
                                    // nothing scales the result. The saved size is whatever
                                    // changeBackground returns for those dimensions.
                                    Bitmap coloredBitmap = BitmapUtils.changeBackground(bitmap,
                                            bitmap.getWidth(), bitmap.getHeight(), Color.parseColor(idphotoColor.getName()));
                                    if (coloredBitmap != null) {
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", coloredBitmap);
                                        }
                                    }
                                }
                            }

                            // Extra colors are written only for type-1 orders. When the preload
                            // came from orderOrigin, that image, not the orderPhoto file, is the
                            // source for every color.
                            if (idphotoOrder.getType() == 1) {
                                if (bitmap == null) {
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                    }
                                }
                                // All colors are made from this one bitmap with one
                                // changeBackground call each, skipping the chosen color by
                                // getId(). For example, three listed colors with distinct sort
                                // values and one of them chosen give two files.
                                if (idphotoColors != null && bitmap != null) {
                                    int colorsSize = idphotoColors.size();
                                    for (int j = 0; j < colorsSize; j++) {
                                        if (idphotoColor != null) {
                                            if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                continue;
                                            }
                                        }
                                        // Change the background color.
                                        Bitmap colorBitmap = BitmapUtils.changeBackground(bitmap,
                                                bitmap.getWidth(), bitmap.getHeight(), Color.parseColor(idphotoColors.get(j).getName()));
                                        if (colorBitmap != null) {
                                            // Names are <name>-<sort>.jpeg, as in the export
                                            // methods. The guard keeps the first file written for
                                            // a sort value in this run.
                                            if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg")) {
                                                BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg", colorBitmap);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported after every entry is processed, whether or not any file
                    // was copied or written for it.
                    if (callback != null) {
                        callback.onExportSuccess();
                    }
                } catch (Exception ex) {
                    // Any exception, such as a bad color string in Color.parseColor or a null
                    // cover, lands here. It reports onExportFailed and leaves partial output in
                    // place.
                    if (callback != null) {
                        callback.onExportFailed();
                    }
                }
            }
        }).start();
    }

    // Export photos to the save directory with a two-fold size.
    public static void exportOrderPhotosDouble(final IdphotoOrder idphotoOrder, final Context context, final ExportCallback callback) {
        // A null order returns without starting a thread and without a callback.
        if (idphotoOrder == null) {
            return;
        }

        // The run follows the same steps as exportOrderPhotos, but it writes into the orderOrigin
        // folder and doubles most target widths and changeBackground arguments.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local database manager instance.
                    IdphotoDatabaseManager idphotoDBManager = IdphotoDatabaseManager.getInstance(context);
                    // File path to the save directory.
                    String filePath = PathConfig.orderOrigin + idphotoOrder.getOrderNo() + "/";
                    // Clearing this orderOrigin folder also removes what saveOrderPhotos wrote
                    // there for a type other than 1. The source files read below are <name>.png
                    // directly under orderOrigin or orderPhoto, outside this order folder.
                    if (FileUtils.isFolderExist(filePath)) {
                        FileUtils.deleteFile(filePath);
                    }
                    FileUtils.makeFolders(filePath);

                    List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
                    if (pics != null && pics.size() > 0) {
                        int picsSize = pics.size();
                        for (int i = 0; i < picsSize; i++) {
                            IdphotoOrderInfo orderPhoto = pics.get(i);
                            // Empty names are skipped, and a null entry ends the run in
                            // onExportFailed through getName().
                            if (StringUtils.isEmpty(orderPhoto.getName())) {
                                continue;
                            }

                            // Entries without a positive spec id use cloud id 1 for the spec lookup.
                            long id = 1;
                            if (orderPhoto.getExpressId() > 0) {
                                id = orderPhoto.getExpressId();
                            }
                            // Load the ID photo specification.
                            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(id);
                            // A null spec, for example when cloud id 1 is absent, makes the first
                            // getDpi() call below throw. A null getType() throws right here.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            Bitmap bitmap = null;
                            IdphotoColor idphotoColor = null;
                            List<IdphotoColor> idphotoColors = null;
                            if (idphotoOrder.getType() == 1) {
                                if (orderPhoto.getExpressId() > 0) {
                                    Log.e("run2: ", "4");
                                    // With a positive getPayTime() or a count of 2, bitmap stays
                                    // null here and is loaded from orderPhoto further down.
                                    if (orderPhoto.getPayTime() > 0 || idphotoOrder.getCount() == 2) {
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        FileUtils.isFileExist(sbPath.toString());
                                    } else {
                                        StringBuilder savePath = new StringBuilder(PathConfig.orderOrigin);
                                        savePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(savePath.toString());
                                        if (exists) {
                                            bitmap = BitmapFactory.decodeFile(savePath.toString());
                                            Log.e("run2: ", "6");

                                            float mWidth = bitmap.getWidth();
                                            float mHeight = bitmap.getHeight();

                                            // Resize the image.
                                            Matrix matrix = new Matrix();
                                            // This scale targets getDpi() wide, without the factor
                                            // 2. The result is not saved: as in exportOrderPhotos,
                                            // a successful orderOrigin load means no <name>.png is
                                            // written for the entry, so the image only lets the
                                            // extra-color pass run.
                                            float scaleWidth = (float) idphoto.getDpi() / mWidth;
                                            float scaleHeight = scaleWidth;

                                            matrix.postScale(scaleWidth, scaleHeight);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                    (int) mWidth, (int) mHeight, matrix, true);
                                        }
                                    }
                                } else {
                                    StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                    mSavePath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(mSavePath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                        Log.e("run2: ", "7");
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();

                                        Matrix matrix = new Matrix();
                                        // The factor doubles the target width. A 1200-wide source
                                        // with getDpi() 295 scales by 590/1200 ≈ 0.49 to about 590
                                        // wide.
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);

                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        // Saved at once without a check, so the later guarded
                                        // <name>.png saves for this entry skip, and a later entry
                                        // with the same name overwrites this file.
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                            }
                            if (orderPhoto.getPayTime() > 0) {
                                // As in the other methods, getPayTime() is the chosen color's
                                // cloud id. Non-positive values leave idphotoColor null, so no
                                // chosen-color file is produced for them.
                                idphotoColor = idphotoDBManager.getColorByCloudId(orderPhoto.getPayTime());
                            }

                            // Load the colors listed for this ID photo.
                            if (idphoto != null) {
                                String[] covers = idphoto.getCover().split(",");
                                if (covers != null && covers.length > 0) {
                                    // The cover ids become the extra colors; "3,5,7" passes a list
                                    // of three ids to getColorsByCloudIds in one call.
                                    List<String> coverPhotos = Arrays.asList(covers);
                                    idphotoColors = idphotoDBManager.getColorsByCloudIds(coverPhotos);
                                }
                            }

                            Log.e("ordercolorrun: ", orderPhoto.getPayTime() + "");
                            if (orderPhoto.getPayTime() == 0) {
                                Log.e("run: ", "kong");
                                if (bitmap == null) {
                                    Log.e("run2: ", "konh");
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        // Both changeBackground arguments are doubled, getDpi() *
                                        // 2 and getPrintType() * 2, before the transparent
                                        // background is applied. The result is then scaled to 2 *
                                        // getDpi() wide and saved as <name>.png.
                                        bitmap = BitmapUtils.changeBackground(
                                                bitmap,
                                                idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor("#00000000"));
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        // For example, with getDpi() 300 and a 1500-wide result,
                                        // the factor is 600/1500 = 0.4, giving a 600-wide file.
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);

                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                                // If the original photo and background color exist, output the photo.
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    bitmap = BitmapUtils.changeBackground(bitmap, idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", "13");
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            } else {
                                if (bitmap == null) {
                                    Log.e("run: ", "0");
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        // For a positive getPayTime(), this decode is scaled to
                                        // twice getDpi() but not saved. It only lets the recolor
                                        // block below run.
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "122");
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    // Decoded again from orderPhoto, so the recolor starts from the
                                    // stored file. The bitmap scaled above only allows this block
                                    // to run.
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    Bitmap sourceBitmap = bitmap;
                                    // changeBackground again receives doubled arguments. The
                                    // factor below then brings the output to 2 * getDpi() wide,
                                    // for example 590 for getDpi() 295, whatever width
                                    // changeBackground returned.
                                    bitmap = BitmapUtils.changeBackground(bitmap, idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    Log.e("run2: ", String.valueOf(sourceBitmap.getHeight()));
                                    Log.e("run2: ", "12");
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                    Log.e("run2: ", String.valueOf(scaleWidth));
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        // Keeps a <name>.png already written in this run, such as
                                        // the unconditional save for type-1 entries without a
                                        // positive spec id.
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            }
                            // Output the other color versions of this ID photo.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            if (idphotoOrder.getType() == 1) {
                                if (bitmap == null) {
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "8");
                                        Matrix matrix = new Matrix();
                                        // Scaled to getDpi() wide, without the factor 2, and not
                                        // saved. It serves only as the non-null gate for the color
                                        // loop.
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);

                                    }
                                }
                                if (idphotoColors != null && bitmap != null) {
                                    int colorsSize = idphotoColors.size();
                                    for (int j = 0; j < colorsSize; j++) {
                                        if (idphotoColor != null) {
                                            if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                continue;
                                            }
                                        }
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        // Each color starts from a fresh decode of the orderPhoto
                                        // file, recolored with doubled arguments and scaled to 2 *
                                        // getDpi() wide. Every extra color file is therefore twice
                                        // getDpi() pixels wide.
                                        Bitmap mBitmap = BitmapFactory.decodeFile(sbPath.toString());

                                        mBitmap = BitmapUtils.changeBackground(mBitmap, idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor(idphotoColors.get(j).getName()));
                                        float mWidth = mBitmap.getWidth();
                                        float mHeight = mBitmap.getHeight();
                                        Log.e("run2: ", "11");
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);

                                        Bitmap colorBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        Log.e("run2: ", "9");
                                        if (colorBitmap != null) {
                                            // One <name>-<sort>.jpeg per color. Equal sort values
                                            // collapse to one file, and the first one written is
                                            // kept.
                                            if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg")) {
                                                BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg", colorBitmap);
                                                Log.e("run2: ", "10");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reported after all entries, so success does not mean every entry produced a
                    // file in the orderOrigin folder.
                    if (callback != null) {
                        callback.onExportSuccess();
                    }
                } catch (Exception ex) {
                    // Any exception ends here, and the partly filled orderOrigin folder is left as
                    // it is.
                    if (callback != null) {
                        callback.onExportFailed();
                    }
                }
            }
        }).start();
    }

    // Export photos to the export directory, laying out print sheets for the ID photo's paper.
    public static void exportOrderPhotosWithSheet(final IdphotoOrder idphotoOrder, final Context context, final ExportCallback callback) {
        // A null order returns with no thread and no callback.
        if (idphotoOrder == null) {
            return;
        }

        // The run copies or recolors each entry at its stored size, and for type-1 entries with a
        // positive spec id it builds print sheets for each extra color. Nothing in this method
        // scales with a Matrix.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local database manager instance.
                    IdphotoDatabaseManager idphotoDBManager = IdphotoDatabaseManager.getInstance(context);
                    // File path to the export directory.
                    String filePath = PathConfig.orderPhoto + idphotoOrder.getOrderNo() + "/";
                    // This is the orderPhoto folder that exportOrderPhotos, exportFirstOrderPhoto
                    // and saveOrderPhotos with type 1 also clear, so whichever of them runs last
                    // decides its contents.
                    if (FileUtils.isFolderExist(filePath)) {
                        FileUtils.deleteFile(filePath);
                    }
                    FileUtils.makeFolders(filePath);

                    List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
                    if (pics != null && pics.size() > 0) {
                        int picsSize = pics.size();
                        for (int i = 0; i < picsSize; i++) {
                            IdphotoOrderInfo orderPhoto = pics.get(i);
                            // Empty names are skipped. A null entry throws on getName(), and the
                            // run reports onExportFailed.
                            if (StringUtils.isEmpty(orderPhoto.getName())) {
                                continue;
                            }

                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            Bitmap bitmap = null;
                            IdphotoColor idphotoColor = null;
                            // Only type-1 orders preload. For entries with a positive spec id the
                            // preload feeds only the sheet pass; for the other entries it feeds
                            // the recolor and extra-color steps.
                            if (idphotoOrder.getType() == 1) {
                                if (orderPhoto.getExpressId() > 0) {
                                    // orderOrigin is read only when getPayTime() is not positive
                                    // and the count is not 2. Other type-1 cases read orderPhoto. No
                                    // resize happens in this method.
                                    if (orderPhoto.getPayTime() <= 0 && idphotoOrder.getCount() != 2) {
                                        StringBuilder savePath = new StringBuilder(PathConfig.orderOrigin);
                                        savePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(savePath.toString());
                                        if (exists) {
                                            bitmap = BitmapFactory.decodeFile(savePath.toString());
                                        }
                                    } else {
                                        StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                        mSavePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(mSavePath.toString());
                                        if (exists) {
                                            bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                        }
                                    }
                                } else {
                                    StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                    mSavePath.append(orderPhoto.getName()).append(".png");
                                    boolean exists = FileUtils.isFileExist(mSavePath.toString());
                                    if (exists) {
                                        bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                    }
                                }
                            }
                            if (orderPhoto.getPayTime() > 0) {
                                // getPayTime() is the chosen color's cloud id. Non-positive values
                                // leave idphotoColor null, so no color is left out of the sheet or
                                // extra-color passes.
                                idphotoColor = idphotoDBManager.getColorByCloudId(orderPhoto.getPayTime());
                            }

                            // Load the ID photo specification.
                            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(orderPhoto.getExpressId() > 0 ? orderPhoto.getExpressId() : 1);
                            // Colors come from the spec's comma-separated cover ids. A spec whose
                            // cover is null throws on split and ends the run in onExportFailed.
                            List<IdphotoColor> idphotoColors = null;
                            if (idphoto != null) {
                                String[] covers = idphoto.getCover().split(",");
                                if (covers != null && covers.length > 0) {
                                    List<String> coverPhotos = Arrays.asList(covers);
                                    idphotoColors = idphotoDBManager.getColorsByCloudIds(coverPhotos);
                                }
                            }

                            IdphotoPrint idphotoPrint = null;
                            if (idphoto != null) {
                                // The print record is looked up with the spec's getStatus() value
                                // as its cloud id. Without a spec, or when the lookup returns
                                // null, idphotoPrint stays null and no sheets are made.
                                idphotoPrint = idphotoDBManager.getPrintByCloudId(idphoto.getStatus());
                            }

                            // Entries with a positive spec id are copied, not rendered. The source is
                            // orderPhoto normally, or orderPhoto when the count is 2 and getPayTime()
                            // is 0. A copy happens only when the order folder has no <name>.png
                            // yet and the source file exists.
                            if (orderPhoto.getExpressId() > 0) {
                                // Both branches copy PathConfig.orderPhoto/<name>.png unchanged
                                // into the order folder when that target is absent and the source
                                // exists. No recolor or resize touches these entries' main image.
                                if (idphotoOrder.getCount() != 2 || orderPhoto.getPayTime() != 0) {
                                    StringBuilder sbPath = new StringBuilder(filePath);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (!FileUtils.isFileExist(sbPath.toString())) {
                                        StringBuilder builder = new StringBuilder(PathConfig.orderPhoto);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        if (FileUtils.isFileExist(builder.toString())) {
                                            // The source is <name>.png directly under orderPhoto,
                                            // outside any order folder. If it is absent nothing is
                                            // copied and no other source is tried.
                                            FileUtils.copyFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png", filePath + orderPhoto.getName() + ".png");
                                        }
                                    }
                                } else {
                                    StringBuilder sbPath = new StringBuilder(filePath);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (!FileUtils.isFileExist(sbPath.toString())) {
                                        StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                        mSavePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(mSavePath.toString());
                                        if (exists) {
                                            FileUtils.copyFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png", filePath + orderPhoto.getName() + ".png");
                                        }
                                    }
                                }
                            }

                            // Entries without a positive spec id are handled like saveOrderPhotos. A
                            // getPayTime() of 0 copies the file, and any other value recolors at
                            // source size.
                            if (orderPhoto.getExpressId() <= 0) {
                                // Zero copies the stored file. A positive value recolors it with
                                // the chosen color below, and a negative value writes no
                                // <name>.png because idphotoColor is null.
                                if (orderPhoto.getPayTime() == 0) {
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString()) && !FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                        FileUtils.copyFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png", filePath + orderPhoto.getName() + ".png");
                                    }
                                } else {
                                    if (bitmap == null) {
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        if (FileUtils.isFileExist(sbPath.toString())) {
                                            // Entries without a positive spec id are preloaded
                                            // only from orderPhoto, so this fallback decodes that
                                            // same file, which is needed when the order type is
                                            // not 1.
                                            bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        }
                                    }
                                    if (bitmap != null && idphotoColor != null) {
                                        // The chosen color is applied at the decoded size, passing
                                        // the bitmap's own width and height. The result is saved
                                        // once as <name>.png.
                                        Bitmap coloredBitmap = BitmapUtils.changeBackground(bitmap,
                                                bitmap.getWidth(), bitmap.getHeight(), Color.parseColor(idphotoColor.getName()));
                                        if (coloredBitmap != null) {
                                            if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                                BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", coloredBitmap);
                                            }
                                        }
                                    }
                                }

                                // Extra colors for these entries are written as <name>-<sort>.png
                                // at the decoded size, while the sheet pass below names its files
                                // <name>-<sort>.jpeg. No sheet is composed for these entries.
                                if (idphotoOrder.getType() == 1) {
                                    if (bitmap == null) {
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        if (FileUtils.isFileExist(sbPath.toString())) {
                                            bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        }
                                    }
                                    if (idphotoColors != null && bitmap != null) {
                                        int colorsSize = idphotoColors.size();
                                        for (int j = 0; j < colorsSize; j++) {
                                            if (idphotoColor != null) {
                                                if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                    continue;
                                                }
                                            }
                                            // Change the background color.
                                            Bitmap colorBitmap = BitmapUtils.changeBackground(bitmap,
                                                    bitmap.getWidth(), bitmap.getHeight(), Color.parseColor(idphotoColors.get(j).getName()));
                                            if (colorBitmap != null) {
                                                if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".png")) {
                                                    BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".png", colorBitmap);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Entries with a positive spec id get only the copy above as
                                // <name>.png. For type-1 orders they may also get one print sheet
                                // per extra color.
                                if (idphotoOrder.getType() == 1) {
                                    if (bitmap == null) {
                                        // Reached only when the first load found nothing. It uses
                                        // the same source rule: orderPhoto for a positive
                                        // getPayTime() or a count of 2, otherwise orderOrigin.
                                        if (orderPhoto.getPayTime() > 0 || idphotoOrder.getCount() == 2) {
                                            StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                            sbPath.append(orderPhoto.getName()).append(".png");
                                            if (FileUtils.isFileExist(sbPath.toString())) {
                                                bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                            }
                                        } else {
                                            StringBuilder sbPath = new StringBuilder(PathConfig.orderOrigin);
                                            sbPath.append(orderPhoto.getName()).append(".png");
                                            if (FileUtils.isFileExist(sbPath.toString())) {
                                                bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                            }
                                        }
                                    }
                                    // getPrintCount() is a wrapper object, so a null value throws
                                    // here and ends the run in onExportFailed.
                                    Log.e("orderrun: ", idphotoOrder.getPrintCount().toString());
                                    // Print sheets are only laid out when the print count is 9.
                                    if (idphotoColors != null && bitmap != null && idphoto != null && idphotoPrint != null) {
                                        if (idphotoOrder.getPrintCount() == 9) {
                                            int colorsSize = idphotoColors.size();
                                            for (int j = 0; j < colorsSize; j++) {
                                                if (idphotoColor != null) {
                                                    if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                        continue;
                                                    }
                                                }
                                                // Change the background color.
                                                Bitmap colorBitmap = BitmapUtils.changeBackground(bitmap,
                                                        idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColors.get(j).getName()));
                                                if (colorBitmap != null) {
                                                    // Lay the photo out on a print sheet.
                                                    Bitmap sheetBitmap = BitmapUtils.composePrintSheet(colorBitmap,
                                                            idphoto.getDpi(), idphoto.getPrintType(), idphotoPrint.getPaperType(), 2.0F, "请自行使用相纸进行冲印");
                                                    if (sheetBitmap != null) {
                                                        // One sheet is saved per extra color, named
                                                        // <name>-<sort>.jpeg. A sort value already written
                                                        // in this run is skipped.
                                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg")) {

                                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg", sheetBitmap);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Success is reported once every entry has been copied, recolored or
                        // passed over, regardless of how many sheets were made.
                        callback.onExportSuccess();
                    }
                } catch (Exception ex) {
                    // Any exception, such as an unparsable color name or a null cover, ends the
                    // run here with partial output left in the folder.
                    if (callback != null) {
                        callback.onExportFailed();
                    }
                }
            }
        }).start();
    }

    // Export the first ID photo in the current order to the export directory.
    public static void exportFirstOrderPhoto(final IdphotoOrder idphotoOrder, final Context context, final ExportCallback callback) {
        // A null order returns with no thread and no callback.
        if (idphotoOrder == null) {
            return;
        }
        // The run follows exportOrderPhotos step for step, but it handles only the first entry of
        // the order and writes to the same orderPhoto folder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local database manager instance.
                    IdphotoDatabaseManager idphotoDBManager = IdphotoDatabaseManager.getInstance(context);
                    // File path to the export directory.
                    String filePath = PathConfig.orderPhoto + idphotoOrder.getOrderNo() + "/";
                    // The folder is cleared even though only one entry is written, so files from
                    // other entries of an earlier export of this order number are removed.
                    if (FileUtils.isFolderExist(filePath)) {
                        FileUtils.deleteFile(filePath);
                    }
                    FileUtils.makeFolders(filePath);
                    List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
                    if (pics != null && pics.size() > 0) {
                        int picsSize = pics.size();
                        // Only index 0 is read, and the other entries are never looked at. A null
                        // first entry throws on getName() after the folder is cleared and reports
                        // onExportFailed.
                        IdphotoOrderInfo orderPhoto = pics.get(0);
                        // An empty first name leaves the folder empty and still reports success.
                        if (!StringUtils.isEmpty(orderPhoto.getName())) {
                            long id = 1;
                            // Without a positive spec id the spec is looked up under cloud id 1.
                            if (orderPhoto.getExpressId() > 0) {
                                id = orderPhoto.getExpressId();
                            }
                            // Load the ID photo specification.
                            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(id);
                            // A null spec makes the first getDpi() call below throw. A null
                            // getType() throws right here, before any image work.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            Bitmap bitmap = null;
                            IdphotoColor idphotoColor = null;
                            List<IdphotoColor> idphotoColors = null;
                            if (idphotoOrder.getType() == 1) {
                                if (orderPhoto.getExpressId() > 0) {
                                    Log.e("run2: ", "4");
                                    // With a positive getPayTime() or a count of 2, bitmap stays
                                    // null here and orderPhoto is read further down.
                                    if (orderPhoto.getPayTime() > 0 || idphotoOrder.getCount() == 2) {
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        FileUtils.isFileExist(sbPath.toString());
                                    } else {
                                        StringBuilder savePath = new StringBuilder(PathConfig.orderOrigin);
                                        savePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(savePath.toString());
                                        if (exists) {
                                            bitmap = BitmapFactory.decodeFile(savePath.toString());
                                            Log.e("run2: ", "6");

                                            float mWidth = bitmap.getWidth();
                                            float mHeight = bitmap.getHeight();

                                            // Resize the image.
                                            Matrix matrix = new Matrix();
                                            // The width becomes getDpi(): a 900-wide source with
                                            // getDpi() 300 scales by 1/3 to 300 wide. This image
                                            // is not saved and only gates the extra-color pass.
                                            float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                            float scaleHeight = scaleWidth;

                                            matrix.postScale(scaleWidth, scaleHeight);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                    (int) mWidth, (int) mHeight, matrix, true);
                                        }
                                    }
                                } else {
                                    StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                    mSavePath.append(orderPhoto.getName()).append(".png");
                                    // Type-1 entries without a positive spec id are scaled and saved as
                                    // <name>.png at once, which blocks the later same-name saves
                                    // for this entry.
                                    if (FileUtils.isFileExist(mSavePath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                        Log.e("run2: ", "7");
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();

                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);

                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        // Saved without an existence check into the just-cleared
                                        // folder. With only one entry handled, nothing earlier in
                                        // this run can have written the file.
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                            }
                            if (orderPhoto.getPayTime() > 0) {
                                // getPayTime() is the chosen color's cloud id. Non-positive values
                                // leave idphotoColor null, so no recolored <name>.png and no
                                // exclusion from the extra colors follow.
                                idphotoColor = idphotoDBManager.getColorByCloudId(orderPhoto.getPayTime());
                            }
                            // Load the colors listed for this ID photo.
                            if (idphoto != null) {
                                // Cover ids such as "3,5,7" become three color ids for the
                                // extra-color pass. A null cover throws and reports
                                // onExportFailed.
                                String[] covers = idphoto.getCover().split(",");
                                if (covers != null && covers.length > 0) {
                                    List<String> coverPhotos = Arrays.asList(covers);
                                    idphotoColors = idphotoDBManager.getColorsByCloudIds(coverPhotos);
                                }
                            }
                            Log.e("ordercolorrun: ", orderPhoto.getPayTime() + "");
                            // Zero takes this branch. Negative values take the else branch, where
                            // no color is chosen.
                            if (orderPhoto.getPayTime() == 0) {
                                Log.e("run: ", "kong");
                                if (bitmap == null) {
                                    Log.e("run2: ", "konh");
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        // A transparent background is applied with getDpi() and
                                        // getPrintType() as arguments, and then the image is
                                        // scaled to getDpi() wide and saved as <name>.png.
                                        bitmap = BitmapUtils.changeBackground(bitmap,
                                                idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor("#00000000"));
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                                // If the original photo and background color exist, output the photo.
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    bitmap = BitmapUtils.changeBackground(bitmap, idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", "13");
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            } else {
                                if (bitmap == null) {
                                    Log.e("run: ", "0");
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        // For a positive getPayTime(), this scaled decode is not
                                        // saved. It only allows the recolor block below to run.
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "122");
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    // Decoded again from orderPhoto so the recolor starts from the
                                    // stored file. The scaled bitmap above only allows this block
                                    // to run.
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    Bitmap sourceBitmap = bitmap;
                                    // Color.parseColor throws for a color name it cannot parse,
                                    // which ends the run in onExportFailed.
                                    bitmap = BitmapUtils.changeBackground(bitmap, idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    Log.e("run2: ", String.valueOf(sourceBitmap.getHeight()));
                                    Log.e("run2: ", "12");
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    // The factor is taken from the recolored width. A 590-wide
                                    // result with getDpi() 295 scales by 0.5 to 295 wide.
                                    float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                    Log.e("run2: ", String.valueOf(scaleWidth));
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        // Keeps a <name>.png written earlier in this run by the
                                        // type-1 preload for an entry without a positive spec id.
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            }
                            // Output the other color versions of this ID photo.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            if (idphotoOrder.getType() == 1) {
                                if (bitmap == null) {
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        // Same orderPhoto fallback as above. It is scaled to
                                        // getDpi() wide, not saved, and used only to let the loop
                                        // run.
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "8");
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                if (idphotoColors != null && bitmap != null) {
                                    int colorsSize = idphotoColors.size();
                                    for (int j = 0; j < colorsSize; j++) {
                                        if (idphotoColor != null) {
                                            // The chosen color, matched by getId(), is skipped
                                            // because it already went to <name>.png.
                                            if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                continue;
                                            }
                                        }
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        // A fresh decode per color means each color starts from
                                        // the stored file and not from another color's output.
                                        Bitmap mBitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        mBitmap = BitmapUtils.changeBackground(mBitmap, idphoto.getDpi(), idphoto.getPrintType(), Color.parseColor(idphotoColors.get(j).getName()));
                                        float mWidth = mBitmap.getWidth();
                                        float mHeight = mBitmap.getHeight();
                                        Log.e("run2: ", "11");
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        Bitmap colorBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        Log.e("run2: ", "9");
                                        if (colorBitmap != null) {
                                            // Equal getSort() values map to one
                                            // <name>-<sort>.jpeg, and the guard keeps the first
                                            // one written.
                                            if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg")) {
                                                BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg", colorBitmap);
                                                Log.e("run2: ", "10");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Success is reported after the single entry, whether or not any file was
                        // written for it.
                        callback.onExportSuccess();
                    }
                } catch (Exception ex) {
                    // Any exception reports onExportFailed and leaves whatever was already saved
                    // in the folder.
                    if (callback != null) {
                        callback.onExportFailed();
                    }
                }
            }
        }).start();
    }

    // Export the first ID photo in the current order to the save directory with a two-fold size.
    public static void exportFirstOrderPhotoDouble(final IdphotoOrder idphotoOrder, final Context applicationContext, final ExportCallback callback) {
        // A null order returns with no thread and no callback.
        if (idphotoOrder == null) {
            return;
        }
        // Works like exportOrderPhotosDouble for the first entry only, writing into the
        // orderOrigin folder named after the order number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Local database manager instance.
                    IdphotoDatabaseManager idphotoDBManager = IdphotoDatabaseManager.getInstance(applicationContext);
                    // File path to the save directory.
                    String filePath = PathConfig.orderOrigin + idphotoOrder.getOrderNo() + "/";
                    // Clearing this folder removes what exportOrderPhotosDouble or saveOrderPhotos
                    // with a type other than 1 wrote there for the same order number.
                    if (FileUtils.isFolderExist(filePath)) {
                        FileUtils.deleteFile(filePath);
                    }
                    FileUtils.makeFolders(filePath);
                    List<IdphotoOrderInfo> pics = idphotoOrder.getOrderInfos();
                    if (pics != null && pics.size() > 0) {
                        int picsSize = pics.size();
                        // Only index 0 is read. A null first entry throws on getName() and reports
                        // onExportFailed, and an empty name leaves the cleared folder empty and
                        // reports success.
                        IdphotoOrderInfo orderPhoto = pics.get(0);
                        if (!StringUtils.isEmpty(orderPhoto.getName())) {

                            long id = 1;
                            // Without a positive spec id, the spec comes from cloud id 1. If that
                            // spec is absent, idphoto is null and the first getDpi() call below
                            // throws.
                            if (orderPhoto.getExpressId() > 0) {
                                id = orderPhoto.getExpressId();
                            }
                            // Load the ID photo specification.
                            Idphoto idphoto = idphotoDBManager.getIdphotoByCloudId(id);
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            Bitmap bitmap = null;
                            IdphotoColor idphotoColor = null;
                            List<IdphotoColor> idphotoColors = null;
                            if (idphotoOrder.getType() == 1) {
                                if (orderPhoto.getExpressId() > 0) {
                                    Log.e("run2: ", "4");
                                    // With a positive getPayTime() or a count of 2, bitmap stays
                                    // null here and orderPhoto is read further down.
                                    if (orderPhoto.getPayTime() > 0 || idphotoOrder.getCount() == 2) {
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        FileUtils.isFileExist(sbPath.toString());
                                    } else {
                                        StringBuilder savePath = new StringBuilder(PathConfig.orderOrigin);
                                        savePath.append(orderPhoto.getName()).append(".png");
                                        boolean exists = FileUtils.isFileExist(savePath.toString());
                                        if (exists) {
                                            bitmap = BitmapFactory.decodeFile(savePath.toString());
                                            Log.e("run2: ", "6");

                                            float mWidth = bitmap.getWidth();
                                            float mHeight = bitmap.getHeight();

                                            // Resize the image.
                                            Matrix matrix = new Matrix();
                                            // Scaled to getDpi() wide, without the factor 2. The
                                            // image is not saved and only gates the extra-color
                                            // pass.
                                            float scaleWidth = (float) idphoto.getDpi() / mWidth;
                                            float scaleHeight = scaleWidth;

                                            matrix.postScale(scaleWidth, scaleHeight);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                    (int) mWidth, (int) mHeight, matrix, true);
                                        }
                                    }
                                } else {
                                    StringBuilder mSavePath = new StringBuilder(PathConfig.orderPhoto);
                                    mSavePath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(mSavePath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(mSavePath.toString());
                                        Log.e("run2: ", "7");
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();

                                        Matrix matrix = new Matrix();
                                        // Twice getDpi() is the target: a 1200-wide source with
                                        // getDpi() 295 scales by 590/1200 ≈ 0.49 and is saved at
                                        // once as <name>.png.
                                        float scaleWidth = ((float) idphoto.getDpi() * 2) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);

                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                            }

                            if (orderPhoto.getPayTime() > 0) {
                                // getPayTime() is the chosen color's cloud id. Non-positive values
                                // leave idphotoColor null, so no recolored <name>.png comes from
                                // the blocks below.
                                idphotoColor = idphotoDBManager.getColorByCloudId(orderPhoto.getPayTime());
                            }

                            if (idphoto != null) {
                                // The cover ids, such as "3,5,7", become the extra colors. A null
                                // cover throws and reports onExportFailed.
                                String[] covers = idphoto.getCover().split(",");
                                if (covers != null && covers.length > 0) {
                                    List<String> coverPhotos = Arrays.asList(covers);
                                    idphotoColors = idphotoDBManager.getColorsByCloudIds(coverPhotos);
                                }
                            }

                            Log.e("ordercolorrun: ", orderPhoto.getPayTime() + "");
                            if (orderPhoto.getPayTime() == 0) {
                                Log.e("run: ", "kong");
                                if (bitmap == null) {
                                    Log.e("run2: ", "konh");
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        // Both changeBackground arguments are doubled before the
                                        // transparent background is applied. The result is then
                                        // scaled to 2 * getDpi() wide and saved as <name>.png.
                                        bitmap = BitmapUtils.changeBackground(bitmap,
                                                idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor("#00000000"));
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        // For example, with getDpi() 250 and an 800-wide result,
                                        // the factor is 500/800 = 0.625, giving a 500-wide file.
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                        StringBuilder builder = new StringBuilder(filePath);
                                        builder.append(orderPhoto.getName()).append(".png");
                                        BitmapUtils.saveBitmap(builder.toString(), bitmap);
                                    }
                                }
                                // If the original photo and background color exist, output the photo.
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    bitmap = BitmapUtils.changeBackground(bitmap, idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", "13");
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            } else {
                                if (bitmap == null) {
                                    Log.e("run: ", "0");
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        // Scaled to 2 * getDpi() but not saved. It only lets the
                                        // recolor block below run.
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "122");
                                        Matrix matrix = new Matrix();
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                if (bitmap != null && idphotoColor != null) {
                                    Log.e("runling: ", "1");
                                    // Decoded again from orderPhoto so the recolor starts from the
                                    // stored file rather than the copy scaled above.
                                    bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + orderPhoto.getName() + ".png");
                                    Bitmap sourceBitmap = bitmap;
                                    // The chosen color's name goes through Color.parseColor, which
                                    // throws for an unparsable string and ends the run in
                                    // onExportFailed.
                                    bitmap = BitmapUtils.changeBackground(bitmap, idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor(idphotoColor.getName()));
                                    float mWidth = bitmap.getWidth();
                                    float mHeight = bitmap.getHeight();
                                    Log.e("run2: ", String.valueOf(mHeight));
                                    Log.e("run2: ", String.valueOf(sourceBitmap.getHeight()));
                                    Log.e("run2: ", "12");
                                    // Resize the image.
                                    Matrix matrix = new Matrix();
                                    // The factor brings the recolored image to 2 * getDpi() wide;
                                    // a 1180-wide result with getDpi() 295 scales by 0.5.
                                    float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                    Log.e("run2: ", String.valueOf(scaleWidth));
                                    float scaleHeight = scaleWidth;
                                    matrix.postScale(scaleWidth, scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                            (int) mWidth, (int) mHeight, matrix, true);
                                    if (scaledBitmap != null) {
                                        Log.e("run: ", "2");
                                        // Keeps a <name>.png written earlier in this run, such as
                                        // the unconditional save for a type-1 entry without a
                                        // positive spec id.
                                        if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + ".png")) {
                                            BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + ".png", scaledBitmap);
                                        }
                                    }
                                }
                            }
                            // Output the other color versions of this ID photo.
                            Log.e("orderrun: ", idphotoOrder.getType().toString());
                            if (idphotoOrder.getType() == 1) {
                                if (bitmap == null) {
                                    StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                    sbPath.append(orderPhoto.getName()).append(".png");
                                    if (FileUtils.isFileExist(sbPath.toString())) {
                                        bitmap = BitmapFactory.decodeFile(sbPath.toString());
                                        float mWidth = bitmap.getWidth();
                                        float mHeight = bitmap.getHeight();
                                        Log.e("run2: ", "8");
                                        Matrix matrix = new Matrix();
                                        // Scaled to getDpi() wide, without the factor 2, and not
                                        // saved. It is only the non-null gate for the color loop.
                                        float scaleWidth = ((float) idphoto.getDpi()) / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                                (int) mWidth, (int) mHeight, matrix, true);
                                    }
                                }
                                // The bitmap only has to be non-null here, because each color
                                // decodes its own copy from orderPhoto.
                                if (idphotoColors != null && bitmap != null) {
                                    int colorsSize = idphotoColors.size();
                                    for (int j = 0; j < colorsSize; j++) {
                                        if (idphotoColor != null) {
                                            if (idphotoColor.getId().equals(idphotoColors.get(j).getId())) {
                                                continue;
                                            }
                                        }
                                        StringBuilder sbPath = new StringBuilder(PathConfig.orderPhoto);
                                        sbPath.append(orderPhoto.getName()).append(".png");
                                        // Each color decodes the orderPhoto file afresh and is
                                        // recolored with doubled arguments before scaling.
                                        Bitmap mBitmap = BitmapFactory.decodeFile(sbPath.toString());

                                        mBitmap = BitmapUtils.changeBackground(mBitmap, idphoto.getDpi() * 2, idphoto.getPrintType() * 2, Color.parseColor(idphotoColors.get(j).getName()));
                                        float mWidth = mBitmap.getWidth();
                                        float mHeight = mBitmap.getHeight();
                                        Log.e("run2: ", "11");
                                        // Resize the image.
                                        Matrix matrix = new Matrix();
                                        // Every extra color ends up 2 * getDpi() wide: with
                                        // getDpi() 300 and a 1200-wide recolored image, the factor
                                        // is 0.5.
                                        float scaleWidth = ((float) idphoto.getDpi()) * 2 / mWidth;
                                        float scaleHeight = scaleWidth;
                                        matrix.postScale(scaleWidth, scaleHeight);
                                        Bitmap colorBitmap = Bitmap.createBitmap(mBitmap, 0, 0, (int) mWidth, (int) mHeight, matrix, true);
                                        Log.e("run2: ", "9");
                                        if (colorBitmap != null) {
                                            // Equal getSort() values share one <name>-<sort>.jpeg,
                                            // and the first one written is kept.
                                            if (!FileUtils.isFileExist(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg")) {
                                                BitmapUtils.saveBitmap(filePath + orderPhoto.getName() + "-" + idphotoColors.get(j).getSort() + ".jpeg", colorBitmap);
                                                Log.e("run2: ", "10");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Success is reported after the single entry, whether or not any file was
                        // produced.
                        callback.onExportSuccess();
                    }
                } catch (Exception ex) {
                    // Any exception reports onExportFailed, and files already saved stay in the
                    // orderOrigin folder.
                    if (callback != null) {
                        callback.onExportFailed();
                    }
                }
            }
        }).start();
    }

}
