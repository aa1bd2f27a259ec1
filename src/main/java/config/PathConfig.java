package config;

/**
 * 存储目录（均以"/"结尾）。同一目录在不同页面有各自的名称，各页面读的是设置该目录的名称。
 */
public class PathConfig {
    /** filesPath/photo/original/：待处理的原照片 */
    public static String photoOriginal, PATH_ORIGINAL;
    /** filesPath/matting/original/：抠出的人像 */
    public static String mattingOriginal, originalPath, originalDir;
    /** filesPath/matting/idphoto/：裁好的证件照 */
    public static String mattingIdphoto, idphotoPath, idphotoDir;
    /** filesPath/matting/widphoto/：带水印的证件照 */
    public static String mattingWidphoto, widphotoPath, widphotoDir;
    /** filesPath/matting/face/：人脸信息 */
    public static String mattingFace, facePath, faceDir;
    /** filesPath/matting/beauty/、wbeauty/：美颜后的证件照（无/带水印） */
    public static String mattingBeauty, beautyDir, matBeauty, mattingWbeauty, wBeautyDir, matWBeauty;
    /** filesPath/matting/crop/、wcrop/：换底页的对齐裁图（无/带水印） */
    public static String mattingCrop, cropPath, mattingWcrop, wcropPath;
    /** filesPath/matting/inch/、winch/、oinch/：冲印排版（无/带水印）与冲印尺寸照 */
    public static String mattingInch, matInch, mattingWinch, matWInch, matOInch;
    /** filesPath/order/…：订单文件 */
    public static String orderOrigin, orderOrigi, originDir, orderCut, cutDir, orderWcut, orderWCut, wcutDir,
            orderCrop, cropDir, orderWcrop, orderWCrop, wcropDir, orderPhoto, photoDir, orderWphoto, orderWPhoto, wphotoDir;
    /** 系统相册下的应用目录 */
    public static String picturesPath;
}
