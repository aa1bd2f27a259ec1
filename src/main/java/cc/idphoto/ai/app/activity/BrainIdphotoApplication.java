/*
 * Sets up process-wide state when the application starts: a persistent photo ID, the image
 * processors, the storage folders under the app's files path and, once the agreement is accepted,
 * crash reporting. onCreate runs these steps in a fixed order and then asks the database manager
 * to delete expired orders. The folder paths are stored in static PathConfig fields, which hold
 * these values only after initStorageDirs has run.
 */
package cc.idphoto.ai.app.activity;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;

import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import cc.idphoto.ai.app.R;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.lib.utils.MD5Utils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.tencent.bugly.crashreport.CrashReport;

import config.PathConfig;
import dialog.ConfirmDialog;

public class BrainIdphotoApplication extends BaseApplication {

    /**
     * 初始化图像处理器（包含人像优化和美颜）
     */
    public final void initImageProcessing(){
        // BeautyProcessing is always created, but PhotoProcessing only after the agreement is
        // accepted. Any exception here, including one from setting the dialog color, is swallowed,
        // so a failure in an earlier step silently skips the later ones.
        try{
            BeautyProcessing.getInstance();
            if (SharedUtils.getAgreement(this)){
                PhotoProcessing.getInstance();
            }
            ConfirmDialog.setPrimaryColor(ContextCompat.getColor(this,R.color.Orange));
        }catch(Exception e){}
    }
    /**
     * Each folder follows the same pattern: assign the path with a trailing slash to a PathConfig
     * field, then create the folder if it does not exist. An exception anywhere stops the sequence
     * silently and leaves the later fields as they were.
     */
    public final void initStorageDirs(){
        try{
            // For example, a filesPath of "/data/files" gives this field the value
            // "/data/files/photo/original/".
            PathConfig.photoOriginal = BaseApplication.filesPath+"/photo/original/";
            if (!FileUtils.isFileExist(PathConfig.photoOriginal)){
                FileUtils.makeFolders(PathConfig.photoOriginal);
            }
            PathConfig.mattingOriginal = BaseApplication.filesPath+"/matting/original/";
            if (!FileUtils.isFileExist(PathConfig.mattingOriginal)){
                FileUtils.makeFolders(PathConfig.mattingOriginal);
            }
            PathConfig.mattingIdphoto = BaseApplication.filesPath+"/matting/idphoto/";
            if (!FileUtils.isFileExist(PathConfig.mattingIdphoto)){
                FileUtils.makeFolders(PathConfig.mattingIdphoto);
            }
            PathConfig.mattingWidphoto = BaseApplication.filesPath+"/matting/widphoto/";
            if (!FileUtils.isFileExist(PathConfig.mattingWidphoto)){
                FileUtils.makeFolders(PathConfig.mattingWidphoto);
            }

            PathConfig.mattingFace = BaseApplication.filesPath+"/matting/face/";
            if (!FileUtils.isFileExist(PathConfig.mattingFace)){
                FileUtils.makeFolders(PathConfig.mattingFace);
            }

            PathConfig.mattingBeauty = BaseApplication.filesPath+"/matting/beauty/";
            if (!FileUtils.isFileExist(PathConfig.mattingBeauty)){
                FileUtils.makeFolders(PathConfig.mattingBeauty);
            }

            PathConfig.mattingWbeauty = BaseApplication.filesPath+"/matting/wbeauty/";
            if (!FileUtils.isFileExist(PathConfig.mattingWbeauty)){
                FileUtils.makeFolders(PathConfig.mattingWbeauty);
            }

            PathConfig.mattingCrop = BaseApplication.filesPath+"/matting/crop/";
            if (!FileUtils.isFileExist(PathConfig.mattingCrop)){
                FileUtils.makeFolders(PathConfig.mattingCrop);
            }
            PathConfig.mattingWcrop = BaseApplication.filesPath+"/matting/wcrop/";
            if (!FileUtils.isFileExist(PathConfig.mattingWcrop)){
                FileUtils.makeFolders(PathConfig.mattingWcrop);
            }

            PathConfig.mattingInch = BaseApplication.filesPath+"/matting/inch/";
            if (!FileUtils.isFileExist(PathConfig.mattingInch)){
                FileUtils.makeFolders(PathConfig.mattingInch);
            }
            PathConfig.mattingWinch = BaseApplication.filesPath+"/matting/winch/";
            if (!FileUtils.isFileExist(PathConfig.mattingWinch)){
                FileUtils.makeFolders(PathConfig.mattingWinch);
            }
            PathConfig.orderOrigin = BaseApplication.filesPath+"/order/origi/";
            if (!FileUtils.isFileExist(PathConfig.orderOrigin)){
                FileUtils.makeFolders(PathConfig.orderOrigin);
            }
            PathConfig.orderCut = BaseApplication.filesPath+ "/order/cut/";
            if (!FileUtils.isFileExist(PathConfig.orderCut)){
                FileUtils.makeFolders(PathConfig.orderCut);
            }
            PathConfig.orderWcut = BaseApplication.filesPath+ "/order/wcut/";
            if (!FileUtils.isFileExist(PathConfig.orderWcut)){
                FileUtils.makeFolders(PathConfig.orderWcut);
            }
            PathConfig.orderCrop = BaseApplication.filesPath+ "/order/crop/";
            if (!FileUtils.isFileExist(PathConfig.orderCrop)){
                FileUtils.makeFolders(PathConfig.orderCrop);
            }
            PathConfig.orderWcrop = BaseApplication.filesPath+ "/order/wcrop/";
            if (!FileUtils.isFileExist(PathConfig.orderWcrop)){
                FileUtils.makeFolders(PathConfig.orderWcrop);
            }
            PathConfig.orderPhoto = BaseApplication.filesPath+ "/order/photo/";
            if (!FileUtils.isFileExist(PathConfig.orderPhoto)){
                FileUtils.makeFolders(PathConfig.orderPhoto);
            }
            PathConfig.orderWphoto = BaseApplication.filesPath+ "/order/wphoto/";
            if (!FileUtils.isFileExist(PathConfig.orderWphoto)){
                FileUtils.makeFolders(PathConfig.orderWphoto);
            }

            // Unlike the folders above, this public Pictures subfolder named after the app is only
            // recorded here, not created.
            PathConfig.picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        }catch(Exception e){}
    }
    public final void initPhotoId(){
        // An ID is generated only when none is stored, so the same one is reused on later
        // launches.
        if (StringUtils.isEmpty(SharedUtils.getPhotoID(this))){
            // The key is built from the "CODE" label and the current time in milliseconds.
            String key = KeyUtils.getKey("CODE",System.currentTimeMillis());
            String digest = MD5Utils.stringToMD5(key);
            String photoId = "T"+digest;
            // Keeps the first 32 characters of "T" plus the digest, so a 32-character digest
            // yields "T" and its first 31 characters. A digest shorter than 31 characters makes
            // substring throw, and nothing here catches that.
            SharedUtils.setPhotoID(this,photoId.substring(0,32));
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike the next two calls, initPhotoId catches nothing, so an exception from it ends
        // onCreate before any later step runs.
        initPhotoId();
        initImageProcessing();
        initStorageDirs();
        //隐私协议同意后再初始化Bugly,否则不初始化
        if (SharedUtils.getAgreement(this)){
            //第二个参数是APPID，第三个参数是一个boolean类型，用来标识是否在开发者调试阶段状态下使用
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        // Runs on every process start, after the setup above and on the thread that calls
        // onCreate.
        IdphotoDatabaseManager.getInstance(this).deleteExpiredOrders();
    }
}
