package cc.idphoto.ai.app.activity;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import util.FileUtils2;
import util.StringUtils;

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

/**
 * Runs on each process start: sets the photo id, image processors, storage folders and crash
 * reporting, then removes expired orders.
 */
public class BrainIdphotoApplication extends BaseApplication {

    /**
     * 初始化图像处理器（包含人像优化和美颜）
     */
    public final void initImageProcessing(){
        // Any exception here is swallowed, so a failure leaves the later steps of this method
        // undone without stopping startup.
        try{
            BeautyProcessing.getInstance();
            // PhotoProcessing is created only once the user has accepted the agreement.
            // BeautyProcessing is created on every start.
            if (SharedUtils.getAgreement(this)){
                PhotoProcessing.getInstance();
            }
            ConfirmDialog.setPrimaryColor(ContextCompat.getColor(this,R.color.Orange));
        }catch(Exception e){}
    }
    /**
     * All paths derive from BaseApplication.filesPath, which must already be set when this runs.
     */
    public final void initStorageDirs(){
        // Each path ends with a slash so file names can be appended directly, e.g. filesPath
        // "/data/f" gives "/data/f/matting/crop/". A folder is created only when missing, so
        // repeated starts leave existing ones alone. An exception stops the remaining folders and
        // picturesPath.
        try{
            PathConfig.photoOriginal = BaseApplication.filesPath+"/photo/original/";
            if (!FileUtils2.exists(PathConfig.photoOriginal)){
                FileUtils2.createDirs(PathConfig.photoOriginal);
            }
            PathConfig.mattingOriginal = BaseApplication.filesPath+"/matting/original/";
            if (!FileUtils2.exists(PathConfig.mattingOriginal)){
                FileUtils2.createDirs(PathConfig.mattingOriginal);
            }
            PathConfig.mattingIdphoto = BaseApplication.filesPath+"/matting/idphoto/";
            if (!FileUtils2.exists(PathConfig.mattingIdphoto)){
                FileUtils2.createDirs(PathConfig.mattingIdphoto);
            }
            PathConfig.mattingWidphoto = BaseApplication.filesPath+"/matting/widphoto/";
            if (!FileUtils2.exists(PathConfig.mattingWidphoto)){
                FileUtils2.createDirs(PathConfig.mattingWidphoto);
            }

            PathConfig.mattingFace = BaseApplication.filesPath+"/matting/face/";
            if (!FileUtils2.exists(PathConfig.mattingFace)){
                FileUtils2.createDirs(PathConfig.mattingFace);
            }

            PathConfig.mattingBeauty = BaseApplication.filesPath+"/matting/beauty/";
            if (!FileUtils2.exists(PathConfig.mattingBeauty)){
                FileUtils2.createDirs(PathConfig.mattingBeauty);
            }

            PathConfig.mattingWbeauty = BaseApplication.filesPath+"/matting/wbeauty/";
            if (!FileUtils2.exists(PathConfig.mattingWbeauty)){
                FileUtils2.createDirs(PathConfig.mattingWbeauty);
            }

            PathConfig.mattingCrop = BaseApplication.filesPath+"/matting/crop/";
            if (!FileUtils2.exists(PathConfig.mattingCrop)){
                FileUtils2.createDirs(PathConfig.mattingCrop);
            }
            PathConfig.mattingWcrop = BaseApplication.filesPath+"/matting/wcrop/";
            if (!FileUtils2.exists(PathConfig.mattingWcrop)){
                FileUtils2.createDirs(PathConfig.mattingWcrop);
            }

            PathConfig.mattingInch = BaseApplication.filesPath+"/matting/inch/";
            if (!FileUtils2.exists(PathConfig.mattingInch)){
                FileUtils2.createDirs(PathConfig.mattingInch);
            }
            PathConfig.mattingWinch = BaseApplication.filesPath+"/matting/winch/";
            if (!FileUtils2.exists(PathConfig.mattingWinch)){
                FileUtils2.createDirs(PathConfig.mattingWinch);
            }
            PathConfig.orderOrigin = BaseApplication.filesPath+"/order/origi/";
            if (!FileUtils2.exists(PathConfig.orderOrigin)){
                FileUtils2.createDirs(PathConfig.orderOrigin);
            }
            PathConfig.orderCut = BaseApplication.filesPath+ "/order/cut/";
            if (!FileUtils2.exists(PathConfig.orderCut)){
                FileUtils2.createDirs(PathConfig.orderCut);
            }
            PathConfig.orderWcut = BaseApplication.filesPath+ "/order/wcut/";
            if (!FileUtils2.exists(PathConfig.orderWcut)){
                FileUtils2.createDirs(PathConfig.orderWcut);
            }
            PathConfig.orderCrop = BaseApplication.filesPath+ "/order/crop/";
            if (!FileUtils2.exists(PathConfig.orderCrop)){
                FileUtils2.createDirs(PathConfig.orderCrop);
            }
            PathConfig.orderWcrop = BaseApplication.filesPath+ "/order/wcrop/";
            if (!FileUtils2.exists(PathConfig.orderWcrop)){
                FileUtils2.createDirs(PathConfig.orderWcrop);
            }
            PathConfig.orderPhoto = BaseApplication.filesPath+ "/order/photo/";
            if (!FileUtils2.exists(PathConfig.orderPhoto)){
                FileUtils2.createDirs(PathConfig.orderPhoto);
            }
            PathConfig.orderWphoto = BaseApplication.filesPath+ "/order/wphoto/";
            if (!FileUtils2.exists(PathConfig.orderWphoto)){
                FileUtils2.createDirs(PathConfig.orderWphoto);
            }

            // This is the public Pictures folder plus the app name. Unlike the others, it lies
            // outside filesPath and is not created here.
            PathConfig.picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        }catch(Exception e){}
    }
    public final void initPhotoId(){
        // The id is made once and kept, so later starts reuse the stored value.
        if (StringUtils.isEmpty(SharedUtils.getPhotoID(this))){
            String key = KeyUtils.getKey("CODE",System.currentTimeMillis());
            String s = MD5Utils.stringToMD5(key);
            String en = "T"+s;
            // With a 32-character digest, the id is "T" plus the digest's first 31 characters. A
            // digest shorter than 31 characters would throw here.
            SharedUtils.setPhotoID(this,en.substring(0,32));
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPhotoId();
        initImageProcessing();
        initStorageDirs();
        //隐私协议同意后再初始化Bugly,否则不初始化
        if (SharedUtils.getAgreement(this)){
            //第二个参数是APPID，第三个参数是一个boolean类型，用来标识是否在开发者调试阶段状态下使用
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        // Runs on every start, after the folders are set up.
        IdphotoDatabaseManager.getInstance(this).deleteExpiredOrders();
    }
}
