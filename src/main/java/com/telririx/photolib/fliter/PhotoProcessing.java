/*
 * Runs portrait edits on Android bitmaps for ID-photo making, with one shared instance. Face
 * detection and person segmentation run asynchronously through the ML SDK analyzers and report to
 * the stored EditCallback. The crop methods pass the detected face box and an allowed area to
 * getCropData, cut the returned rectangle from the bitmap, build a background image with
 * BitmapUtils.composeBitmap and report through onCropped. slimFace displaces a 201x201 vertex mesh
 * with warp and redraws through it, magnifyEye remaps pixels inside a disc, and flipBitmap mirrors
 * the image and reports through the PhotoHandleCallback it is given. Because editCallback is
 * shared state, it should be set through getInstance(EditCallback) before starting any method
 * whose result must be delivered.
 */
package com.telririx.photolib.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.telririx.photolib.fliter.data.PersonData;


import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.PhotoHandleCallback;
import callback.EditCallback;
import image.BitmapUtils;

/**
 * 照片处理类
 */
public class PhotoProcessing {

	private static final String TAG = "com.telririx.photolib.fliter.PhotoProcessing";

	/**
	 * Shared instance, created lazily by whichever getInstance overload runs first.
	 */
	private static PhotoProcessing instance;
	/**
	 * Receives crop, segmentation and face results; while null, those methods finish without
	 * reporting anything.
	 */
	private EditCallback editCallback;
	private PhotoHandleCallback onPhotoHandleCallback;

	/**
	 * Leaves editCallback as it is, so a callback set by an earlier getInstance(EditCallback)
	 * keeps receiving results.
	 */
	public static PhotoProcessing getInstance() {
		if(instance==null){
			instance = new PhotoProcessing();
		}
		return instance;
	}

	public static PhotoProcessing getInstance(EditCallback onEditCallback) {
		if(instance==null){
			instance = new PhotoProcessing();
		}
		// Replaces the callback on every call, so the last caller also receives results of
		// analyses still pending.
		instance.editCallback = onEditCallback;
		return instance;
	}

	//停止检测人脸
	private void stopAnalyzer(MLFaceAnalyzer mlFaceAnalyzer) {
		// stop can throw IOException, which is ignored so the success or failure listener still
		// runs to its end.
		try{
			mlFaceAnalyzer.stop();
		}catch (IOException e){}
	}
	//停止分割
	private void stopAnalyzer(MLImageSegmentationAnalyzer segmentationAnalyzer) {
		try{
			segmentationAnalyzer.stop();
		}catch (IOException e){}
	}

	/**
	 * 人脸割出
	 * @param bitmap 原始图
	 * @param mlFace 检测到的人脸信息
	 * @param widthCm 裁图的宽度
	 * @param heightCm 裁图的高度
	 * @param bgColor 背景底色
	 * @param isChild  false：成人/true:小孩
	 */
	public void cropBitmap(Bitmap bitmap, MLFace mlFace, int widthCm, int heightCm, String bgColor, Boolean isChild){

		// Null input returns without any callback, so the caller gets no result at all.
		if(bitmap==null || mlFace==null){
			return;
		}

		// A null PersonData makes the other overload treat the whole bitmap as the allowed area.
		cropBitmap(bitmap, mlFace, null, widthCm, heightCm, bgColor, isChild);
	}
	
	public void cropPeople_old(Bitmap bitmap, MLFace mlFace, float heightCm, String bgColor){
		if(bitmap==null || mlFace==null){
			return;
		}

		try{
			float x = mlFace.getCoordinatePoint().x;
			float y = mlFace.getCoordinatePoint().y;
			float width = mlFace.getWidth();
			float height = mlFace.getHeight();

			float halfWidth = width/2;
			float faceMiddleX = x+halfWidth;

			// The margin lowers the ratio used to size the crop: 0.1 when heightCm is at least
			// 1.35, otherwise 0.05.
			float heightBlank = 0.05f;
			if(heightCm>=1.35f){
				heightBlank = 0.1f;
			}
			// Face height 200 with heightCm 1.4 gives 200/1.3 ≈ 153.8. If the face is 180 wide,
			// the value is raised to 180.
			float cutHeight = height/(heightCm-heightBlank);
			if(cutHeight <= width){
				cutHeight = width;
			}

			// This equals cutHeight minus half the face width. It is how far the crop may reach
			// left of the face box, and left is then clamped at 0.
			float cutWidth = cutHeight/2+cutHeight/2-halfWidth;
			float left = x - ((x>cutWidth) ? cutWidth:x);
			left = (left>0) ? left:0;
			float top = 0;

			// Width is symmetric about the face, so the right margin mirrors the left margin
			// x-left.
			int cropWidth = (int)(width+(x-left)*2);
			// With top at 0, the crop runs from the image top to 5/3 of a face height below the
			// face box top.
			int cropHeight = (int)(5*height/3+y);

			// On overflow the crop is re-centred on the face middle using its distance to the
			// right edge, and the height is scaled by the same shrink factor.
			if(left+cropWidth>bitmap.getWidth()){
				float move = bitmap.getWidth()-faceMiddleX-1;
				cropHeight = (int)(cropHeight*(move-1)*2/cropWidth);
				left = faceMiddleX-move;
				cropWidth = (int)(2*move);
			}

			if(cropHeight>bitmap.getHeight()){
				cropHeight = bitmap.getHeight();
			}

			int showHeight;
			// When the crop is taller than heightCm times its width, it is trimmed from the top
			// and the bottom is kept.
			if(cropHeight*1.0f/(1.0f*cropWidth) > heightCm){
				showHeight = (int)(cropWidth*heightCm);
				top = cropHeight-showHeight;
			} else {
				showHeight = cropHeight;
			}

			// Trimming must leave at least a quarter face height above the face; otherwise the
			// crop is reported as invalid and no image is made.
			if(top > y-height/4){
				if(editCallback!=null){
					editCallback.onCropValidated(false);
				}
				return;
			}

			Bitmap mPhoto = Bitmap.createBitmap(bitmap,(int)left,(int)top,cropWidth,showHeight);
			if(mPhoto!=null){
				// Distance from the face box bottom to the crop bottom, passed to composeBitmap.
				int moveY = (int)(top + showHeight - y - height);

				Bitmap bg = BitmapUtils.composeBitmap(mPhoto,bgColor, moveY);
				if(editCallback!=null){
					editCallback.onCropped(mPhoto, bg, cropWidth, showHeight, moveY, 1, true, "");
				}

			}else{
				if(editCallback!=null){
					editCallback.onCropped(null, null, cropWidth, showHeight, 0, 1, true, "");
				}
			}

		}catch (Exception e){
			// Any exception is reported as a failed crop with zero sizes.
			if(editCallback!=null){
				editCallback.onCropped(null, null, 0, 0, 0, 1, false, "");
			}
		}
	}

	/**
	 * Mesh subdivisions. The vertex grid is (WIDTH+1)x(HEIGHT+1), and warp and slimFace must use
	 * the same layout.
	 */
	private static final int WIDTH = 200;
	private static final int HEIGHT = 200;

	/**
	 * Moves the interior vertices of a (WIDTH+1)x(HEIGHT+1) mesh that lie within radius of (x1,y1)
	 * toward (x2,y2). Vertex k's x and y sit at verts[2k] and verts[2k+1]. Border vertices are
	 * skipped but still counted in index, so the image edge stays fixed and the index matches the
	 * layout built in slimFace.
	 */
	private void warp(float[] verts, float x1, float y1, float x2, float y2, int radius) {
		int tx = 0, ty = 0;
		float vx = x2 - x1;
		float vy = y2 - y1;


		// v_length only appears in the denominator. Flooring it at 2*radius caps each move: with
		// radius 100 a vertex at the centre gets offect = 10000²/(10000+40000)² = 0.04, which is
		// 4% of (vx,vy).
		float v_length = (float) Math.sqrt(vx * vx + vy * vy);

		if (v_length < radius * 2) {
			v_length = radius * 2;
		}

		int r_square = radius * radius;
		int index = 0;
		//迭代处理，边缘顶点不移动
		for (int j = 0; j < HEIGHT + 1; j++) {
			for (int i = 0; i < WIDTH + 1; i++) {
				if (j < 1 || j > HEIGHT - 1 || i < 1 || i > WIDTH - 1) {
					index++;
					continue;
				}
				tx = index * 2;
				ty = index * 2 + 1;
				float pdx = verts[tx] - x1;
				float pdy = verts[ty] - y1;
				// dis is the squared distance, so it is compared with radius squared and not with
				// radius.
				float dis = pdx * pdx + pdy * pdy;
				if (dis < r_square) {
					float r_minus_dis = r_square - dis;
					float pd_length = r_minus_dis + v_length * v_length;
					//compute offect
					double offect = (r_minus_dis * r_minus_dis / (pd_length * pd_length));
					// offect falls to 0 at the radius edge, so vertices just inside the circle
					// barely move and the mesh stays continuous.
					verts[tx] += vx * offect;
					verts[ty] += vy * offect;
				}
				index++;
			}
		}
	}

	/**
	 * Both point lists must hold at least 17 entries: indices 9 to 16 are read from each list for
	 * the first group and 1 to 8 for the second, otherwise get throws.
	 */
	public Bitmap slimFace(Bitmap src, List<MLPosition> outLinePoints, List<MLPosition> rightPoints, int level) {
		if(src == null || rightPoints == null || rightPoints.size() <= 0 || outLinePoints == null || outLinePoints.size() <= 0) {
			return null;
		}
		//【1】均匀网格分割
		float[] verts = new float[(WIDTH + 1) * (HEIGHT + 1) * 2];
		float w = src.getWidth();
		float h = src.getHeight();
		int index = 0;
		for (int j = 0; j < HEIGHT + 1; j++) {
			float fy = h * j / HEIGHT;
			for (int i = 0; i < WIDTH + 1; i++) {
				float fx = w * i / WIDTH;
				verts[index * 2 + 0] = fx;
				verts[index * 2 + 1] = fy;
				index += 1;
			}
		}

		//【2】对每个顶点进行位移
		int radius = 90 + level*15;

		//左上程度
		float x1 = outLinePoints.get(9).getX();
		// Each outline point 9 to 16 is pulled horizontally toward the midpoint between it and the
		// same-index point of rightPoints; y stays the same.
		float y1 = outLinePoints.get(9).getY();
		float x2 = (outLinePoints.get(9).getX() + rightPoints.get(9).getX()) / 2;
		float y2 = outLinePoints.get(9).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(10).getX();
		y1 = outLinePoints.get(10).getY();
		x2 = (outLinePoints.get(10).getX() + rightPoints.get(10).getX()) / 2;
		y2 = outLinePoints.get(10).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(11).getX();
		y1 = outLinePoints.get(11).getY();
		x2 = (outLinePoints.get(11).getX() + rightPoints.get(11).getX()) / 2;
		y2 = outLinePoints.get(11).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(12).getX();
		y1 = outLinePoints.get(12).getY();
		x2 = (outLinePoints.get(12).getX() + rightPoints.get(12).getX()) / 2;
		y2 = outLinePoints.get(12).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(13).getX();
		y1 = outLinePoints.get(13).getY();
		x2 = (outLinePoints.get(13).getX() + rightPoints.get(13).getX()) / 2;
		y2 = outLinePoints.get(13).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(14).getX();
		y1 = outLinePoints.get(14).getY();
		x2 = (outLinePoints.get(14).getX() + rightPoints.get(14).getX()) / 2;
		y2 = outLinePoints.get(14).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(15).getX();
		y1 = outLinePoints.get(15).getY();
		x2 = (outLinePoints.get(15).getX() + rightPoints.get(15).getX()) / 2;
		y2 = outLinePoints.get(15).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = outLinePoints.get(16).getX();
		y1 = outLinePoints.get(16).getY();
		x2 = (outLinePoints.get(16).getX() + rightPoints.get(16).getX()) / 2;
		y2 = outLinePoints.get(16).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		//右下程度
		x1 = rightPoints.get(1).getX();
		// Points 1 to 8 of rightPoints are pulled toward the same kind of midpoint. Each warp
		// moves the vertices left by earlier calls, so the effects add up.
		y1 = rightPoints.get(1).getY();
		x2 = (outLinePoints.get(1).getX() + rightPoints.get(1).getX()) / 2;
		y2 = rightPoints.get(1).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = rightPoints.get(2).getX();
		y1 = rightPoints.get(2).getY();
		x2 = (outLinePoints.get(2).getX() + rightPoints.get(2).getX()) / 2;
		y2 = rightPoints.get(2).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = rightPoints.get(3).getX();
		y1 = rightPoints.get(3).getY();
		x2 = (outLinePoints.get(3).getX() + rightPoints.get(3).getX()) / 2;
		y2 = rightPoints.get(3).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = rightPoints.get(4).getX();
		y1 = rightPoints.get(4).getY();
		x2 = (outLinePoints.get(4).getX() + rightPoints.get(4).getX()) / 2;
		y2 = rightPoints.get(4).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = rightPoints.get(5).getX();
		y1 = rightPoints.get(5).getY();
		x2 = (outLinePoints.get(5).getX() + rightPoints.get(5).getX()) / 2;
		y2 = rightPoints.get(5).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = rightPoints.get(6).getX();
		y1 = rightPoints.get(6).getY();
		x2 = (outLinePoints.get(6).getX() + rightPoints.get(6).getX()) / 2;
		y2 = rightPoints.get(6).getY() ;
		warp(verts, x1, y1, x2, y2, radius);
		
		x1 = rightPoints.get(7).getX();
		y1 = rightPoints.get(7).getY();
		x2 = (outLinePoints.get(7).getX() + rightPoints.get(7).getX()) / 2;
		y2 = rightPoints.get(7).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		x1 = rightPoints.get(8).getX();
		y1 = rightPoints.get(8).getY();
		x2 = (outLinePoints.get(8).getX() + rightPoints.get(8).getX()) / 2;
		y2 = rightPoints.get(8).getY() ;
		warp(verts, x1, y1, x2, y2, radius);

		//【3】变形
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);
		canvas.drawBitmapMesh(src, WIDTH, HEIGHT, verts, 0, null, 0, null);
		return dst;
	}

	//判断x坐标是否合法
	private int   checkX(int x,Bitmap bitmap){
		//小于0，返回0
		if(x < 0)
			x = 0;
		else if(x >= bitmap.getWidth())
			//如果大于图片的最大边界，则取边界值(图片的宽度减1)
			x = bitmap.getWidth()-1;
		return x;
	}

	//判断y坐标是否合法
	private int   checkY(int y,Bitmap bitmap){
		//小于0，返回0
		if(y < 0)
			y = 0;
		else if(y >= bitmap.getHeight())
			//如果大于图片的最大边界，则取边界值(图片的高度度减1)
			y = bitmap.getHeight()-1;
		return y;
	}

	/**
	 * 大眼功能
	 * @param bitmap Bitmap 原图
	 * @param eyePoint Point 眼睛
	 * @param R int 算法的作用半径（影响范围）
	 * @param strength float 大眼强度
	 * @return Bitmap 成像的图像
	 */
	public Bitmap magnifyEye(Bitmap bitmap, Point eyePoint, int R, float strength ) {
		// Writes go to a mutable copy while reads come from the original, so pixels moved earlier
		// in the loop are never sampled again. The caller's bitmap is left untouched.
		Bitmap mBitmap = bitmap.copy(bitmap.getConfig(),true);
		int beginX=0,beginY=0;
		int endX=0,endY=0;
		//设置我们算法起作用的起始位置X,Y
		beginX=Math.max(eyePoint.x-R,0);//防止越界处理
		beginY=Math.max(eyePoint.y-R,0);//防止越界处理
		//设置我们算法起作用的结束位置X,Y
		endX=(eyePoint.x+R>=bitmap.getWidth())?bitmap.getWidth()-1:eyePoint.x+R;//防止越界处理
		endY=(eyePoint.y+R>=bitmap.getHeight())?bitmap.getHeight()-1:eyePoint.y+R;//防止越界处理

		//放大是强度，即从原图哪个距离的邻域取得像素
		float increaseStrength=(2*strength+5)/10;
		double distance=0,increaseDistance=0;
		int square_R=R*R;
		double scale=0;
		for(int j=beginY;j<=endY;j++){
			int tmpy=j-eyePoint.y;
			for(int i=beginX;i<=endX;i++){
				int tmpx=i-eyePoint.x;
				distance=tmpx*tmpx+tmpy*tmpy;
				if(distance<=square_R){

					distance=Math.sqrt(distance);
					scale=(distance/R-1);
					// scale is 1 at the centre and at the rim and below 1 in between, so pixels
					// sample from nearer the centre, which enlarges it. With R=40, d=20 and factor
					// 1: (0.5-1)²·0.5 = 0.125, so scale is 0.875 and the sample comes from 17.5 px
					// away.
					scale=1-scale*scale*(distance/R)*increaseStrength;

					increaseDistance=scale*distance;
					int from_y=(int) (eyePoint.y+increaseDistance*(tmpy/distance)+0.5);
					from_y=checkY(from_y, bitmap);
					int from_x=(int) (increaseDistance*(tmpx/distance)+eyePoint.x+0.5);
					from_x=checkX(from_x,bitmap);
					// The centre pixel is skipped because tmpx/distance and tmpy/distance divide
					// by a zero distance there.
					if(i!=eyePoint.x||j!=eyePoint.y)
						mBitmap.setPixel(i, j, bitmap.getPixel(from_x, from_y));
				}
			}
		}
		return mBitmap;
	}

	/**
	 * 双眼放大
	 * @param bitmap Bitmap 原图
	 * @param leftPoint Point 左眼睛
	 * @param rightPoint Point 右眼睛
	 * @param leftR int 左眼的作用半径（影响范围）
	 * @param rightR int 右眼的作用半径（影响范围）
	 * @param strength float 大眼强度
	 * @return Bitmap 返回照片
	 */
	public Bitmap magnifyEyes(Bitmap bitmap, Point leftPoint, Point rightPoint, int leftR, int rightR, float strength){
		// Returns null when the bitmap is null or both eye points are null.
		if(bitmap!=null && (leftPoint!=null || rightPoint!=null)){
			Bitmap result = bitmap;
			if(leftPoint!=null){
				// The right eye is applied to the left-eye result, so both edits combine. Each
				// pass works on its own copy.
				result = magnifyEye(bitmap, leftPoint, leftR, strength);
			}
			if(rightPoint!=null){
				return magnifyEye(result, rightPoint, rightR, strength);
			}else{
				return result;
			}
		}else{
			return null;
		}
	}


    /**
     * 反转图片
     * @param bitmap Bitmap 原图
     * @param onPhotoHandleCallback 返回反转图像的回调
     */
    public void flipBitmap(Bitmap bitmap, PhotoHandleCallback onPhotoHandleCallback) {
    	if(bitmap==null){
    		return;
		}
        try {
            // 创建操作图片用的矩阵对象
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // 水平镜像
            matrix.setScale(-1,1);
            matrix.postTranslate(width,0);
            //根据原图的宽、高，以及矩阵对象创建一个新的图片对象
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if(onPhotoHandleCallback!=null){
            	onPhotoHandleCallback.onSuccess(resizeBmp);
			}
        }catch (Exception e){
			if(onPhotoHandleCallback!=null){
				onPhotoHandleCallback.onError(e.getMessage());
			}
		}
    }

	/**
	 * 抠人
	 * @param bitmap Bitmap
	 */
	public void mattingPeople(Bitmap bitmap){
		if(bitmap==null){
			return;
		}
		// Fine segmentation is requested. The analyzer type and scene values are passed to the SDK
		// unchanged.
		MLImageSegmentationSetting setting =
				new MLImageSegmentationSetting.Factory()
						// 设置精细分割
						.setExact(true)
						// 设置分割类型
						.setAnalyzerType(0)
						.setScene(2)
						.create();
		MLImageSegmentationAnalyzer segmentationAnalyzer =
				MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
		MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();
		// The result arrives later on a listener, and the analyzer is stopped in both the success
		// and failure paths after the callback runs.
		segmentationAnalyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
			@Override
			public void onSuccess(MLImageSegmentation mlImageSegmentation) {
				if(editCallback!=null){
					if(mlImageSegmentation!=null){
						// A null segmentation is still reported with success true. Only a failure
						// listener call reports false together with the exception message.
						editCallback.onSegmented(mlImageSegmentation, true, "");
					}else{
						editCallback.onSegmented(null, true, "");
					}
				}
				stopAnalyzer(segmentationAnalyzer);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(editCallback!=null){
					editCallback.onSegmented(null, false, e.getMessage());
				}
				stopAnalyzer(segmentationAnalyzer);
			}
		});
	}

	/**
	 * 自动检测人脸
	 * @param bitmap 原图
	 */
	public void analyzerFace(Bitmap bitmap) {
		if(bitmap==null){
			return;
		}
		MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory().setPerformanceType(2).setFeatureType(1).setKeyPointType(1)
				.setShapeType(2).create();
		MLFaceAnalyzer faceAnalyzer=MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
		MLFrame frame = MLFrame.fromBitmap(bitmap);
		// Face analysis runs asynchronously; its results are delivered to editCallback from the
		// listeners below.
		faceAnalyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener<List<MLFace>>() {
			@Override
			public void onSuccess(List<MLFace> faces) {
				if(editCallback!=null){
					if(faces.size()>0){
						// An empty face list is reported as null with success true, so callers
						// tell "no face" from failure by the flag.
						editCallback.onFaceAnalyzed(faces, true, "");
					}else{
						editCallback.onFaceAnalyzed(null, true, "");
					}
				}
				stopAnalyzer(faceAnalyzer);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(editCallback != null){
					editCallback.onFaceAnalyzed(null, false, e.getMessage());
				}
				stopAnalyzer(faceAnalyzer);
			}
		});
	}

	/**
	 * 裁证件照
	 * @param bitmap 原图
	 * @param mlFace 人脸
	 * @param heightCm 高宽比
	 * @param bgColor 背景底色
	 * @param isChild false：成人/true:小孩
	 */
	public void cropPeople(Bitmap bitmap, MLFace mlFace, float heightCm, String bgColor,Boolean isChild){

		if(bitmap==null || mlFace==null){
			return;
		}

		// The whole bitmap is the allowed area. Since its y is 0, getCropData places the top
		// relative to the face and does not use the area top.
		PersonData personData = new PersonData();
		personData.setX(0);
		personData.setY(0);
		personData.setWidth(bitmap.getWidth()*1.0f);
		personData.setHeight(bitmap.getHeight()*1.0f);

		float x = mlFace.getCoordinatePoint().x;
		float y = mlFace.getCoordinatePoint().y;
		float width = mlFace.getWidth();
		float height = mlFace.getHeight();

		// Here heightCm is passed on directly as the height-to-width ratio, whereas the other crop
		// overload computes it from two sizes.
		Map map = getCropData(mlFace, personData, heightCm, bitmap.getWidth()*1.0f, bitmap.getHeight()*1.0f, isChild);
		if(map!=null && map.containsKey("code")){
			Log.e("cropBitmap: p0", map.get("code").toString());
			if(map.get("code").toString().equals("success")){
				Map mapData = (Map) map.get("data");
				if(mapData!=null){
					// getCropData stores boxed Float values, so these casts unbox them. A null map
					// returns early without any callback.
					float lx = (float)mapData.get("x");
					float ty = (float)mapData.get("y");
					float cutW = (float)mapData.get("w");
					float cutH = (float)mapData.get("h");
					// Bitmap.createBitmap throws if the rectangle reaches past the bitmap, so the
					// rectangle from getCropData has to stay inside it.
					Bitmap mPhoto = Bitmap.createBitmap(bitmap,(int)lx,(int)ty, (int) cutW,(int) cutH);
					if(mPhoto!=null){
						//人脸底部到裁图底部的距离
						int moveY = (int)(ty + cutH - y - height);
						Bitmap bg = BitmapUtils.composeBitmap(mPhoto,bgColor, moveY);
						if(editCallback!=null){
							Log.e("cropBitmap: p1", "");
							editCallback.onCropped(mPhoto, bg, (int)cutW, (int)cutH, moveY, 1, true, "");
						}
					}else{
						if(editCallback!=null){
							editCallback.onCropped(null, null, (int)cutW, (int)cutH, 0, 1, true, "");
						}
					}
				}else{
					if(editCallback!=null){
						editCallback.onCropped(null, null, 0, 0, 0, 1, true, map.get("msg").toString());
					}
				}
			}else{
				if(editCallback!=null){
					// A "fail" map always carries a msg from getCropData, which is forwarded with
					// success false.
					Object o = map.get("msg");
					Log.e("cropBitmap: p4", o.toString());
					editCallback.onCropped(null, null, 0, 0, 0, 1, false, o.toString());
				}
			}
		}
	}

	/**
	 * 根据裁图范围裁证件照
	 * @param bitmap 原图
	 * @param mlFace 人脸
	 * @param personData 裁图范围
	 * @param widthCm 证件照片的宽
	 * @param heightCm 证件照片的高
	 * @param bgColor 背景底色
	 * @param isChild false：成人/true:小孩
	 */
	public void cropBitmap(Bitmap bitmap, MLFace mlFace, PersonData personData, int widthCm, int heightCm, String bgColor,Boolean isChild){

		if(bitmap==null || mlFace==null){
			return;
		}

		// Without a PersonData the allowed area is the full bitmap, the same as in cropPeople.
		if(personData == null ){
			personData = new PersonData();
			personData.setX(0);
			personData.setY(0);
			personData.setWidth(bitmap.getWidth()*1.0f);
			personData.setHeight(bitmap.getHeight()*1.0f);
		}

		float x = mlFace.getCoordinatePoint().x;
		float y = mlFace.getCoordinatePoint().y;
		float width = mlFace.getWidth();
		float height = mlFace.getHeight();

		//高宽比
		float sizeRatio = heightCm*1.0f/(widthCm*1.0f);
		Map map = getCropData(mlFace, personData, sizeRatio, bitmap.getWidth()*1.0f, bitmap.getHeight()*1.0f, isChild);
		if(map!=null && map.containsKey("code")){
			Log.e("cropBitmap: p0", map.get("code").toString());
			if(map.get("code").toString().equals("success")){
				Map mapData = (Map) map.get("data");
				if(mapData!=null){
					float lx = (float)mapData.get("x");
					float ty = (float)mapData.get("y");
					float cutW = (float)mapData.get("w");
					float cutH = (float)mapData.get("h");
					Bitmap mPhoto = Bitmap.createBitmap(bitmap,(int)lx,(int)ty, (int) cutW,(int) cutH);
					if(mPhoto!=null){
						//人脸底部到裁图底部的距离
						int moveY = (int) ((ty + cutH - y - height)*1.0f);
						Bitmap bg = BitmapUtils.composeBitmap(mPhoto,bgColor, moveY);
						if(editCallback!=null){
							Log.e("cropBitmap: p1", "");
							editCallback.onCropped(mPhoto, bg, (int)cutW, (int)cutH, moveY, 1, true, "");
						}
					}else{
						if(editCallback!=null){
							Log.e("cropBitmap: p2", "");
							editCallback.onCropped(null, null, (int)cutW, (int)cutH, 0, 1, true, map.get("msg").toString());
						}
					}
				}else{
					if(editCallback!=null){
						Log.e("cropBitmap: p3", "");
						editCallback.onCropped(null, null, 0, 0, 0, 1, true, map.get("msg").toString());
					}
				}
			}else{
				if(editCallback!=null){
					Object o = map.get("msg");
					Log.e("cropBitmap: p4", o.toString());
					editCallback.onCropped(null, null, 0, 0, 0, 1, false, o.toString());
				}
			}
		}
	}

	/**
	 * 计算证件照裁图范围
	 * @param mlFace 人脸
	 * @param personData 可裁图范围
	 * @param heightCm 高宽比
	 * @param maxW 原图宽度
	 * @param maxH 原图高度
	 * @param isChild false：成人/true:小孩
	 * @return 含 code、msg、data 的结果，参数无效时为 null
	 */
	public Map getCropData(MLFace mlFace, PersonData personData, float heightCm, float maxW, float maxH,Boolean isChild){
		// Invalid arguments give null, and both crop callers then do nothing.
		if(mlFace==null
				|| personData==null
				|| heightCm<=0
				|| maxH<=0
				|| maxW<=0){
			//参数无效
			return null;
		}

		// The code starts as "fail", so each early return below carries fail plus a msg, and only
		// the full path switches it to success.
		Map<String,Object> map = new HashMap<>();
		map.put("code","fail");
		Log.e("getCropData10: ", String.valueOf(isChild));

		float x = mlFace.getCoordinatePoint().x;
		float y = mlFace.getCoordinatePoint().y;
		float width = mlFace.getWidth();
		float height = mlFace.getHeight();
		float faceMiddleX = x + width / 2;
		float maxL = personData.getX();
		float maxR = personData.getX()+personData.getWidth();
		float maxT = personData.getY();
		float maxB = personData.getY()+personData.getHeight();

		// The face box must lie inside the area: its left edge is checked against 0, its right
		// edge against maxR, its top against 0 and its bottom against maxB.
		if(x<0
				|| x+width>maxR
				|| y<0
				|| y+height>maxB){
			//人脸不完整
			map.put("msg", "人脸不完整，请确保照片人物完整性");
			return map;
		}

		// A horizontal margin of 2/7 of the face width is required on both sides: left of x, and
		// right of x+width, since 9/7 − 1 = 2/7.
		if(x-2*width/7<0 || x+9*width/7>maxR){
			//人脸太过边缘
            map.put("msg", "人脸太过边缘，请确保人物在照片中心");
			return map;
		}

		// A vertical margin of 8/27 of the face height is required both above y and below the face
		// bottom, since 35/27 − 1 = 8/27.
		if(y-8*height/27<0 || y+35*height/27>maxB){
			//头脸距离不够
			map.put("msg", "人脸太过边缘，请确保人物在照片中心");
			return map;
		}

		float widthR = faceMiddleX-maxL;
		float widthL = maxR-faceMiddleX;
		// widthR becomes the smaller distance from the face centre to either side of the area,
		// which is the most half the crop may span.
		widthR = (widthL<widthR) ? widthL:widthR;

		// The crop bottom is planned 0.55 face heights below the face bottom, then clamped to the
		// area bottom below.
		float maxHeight = y+(1.55f)*height;


		float heightRatio = heightCm;
		// Adults get a smaller ratio: 0.12 less from 1.35 up, 0.1 less above 1.2, 0.075 less at or
		// below 1.2. So 1.4 becomes 1.28, while children keep the given ratio.
		if(!isChild){
			if(heightCm>=1.35f){
				heightRatio -= 0.12f ;
			}else{
				float temCut = 0.075f;
				if(heightCm>1.2f){
					temCut = 0.1f;
				}
				heightRatio -= temCut ;
			}
		}
		//画幅控制
		if(maxHeight>maxB){
			maxHeight = maxB;
		}

		float top = 0;
		float left = 0;
		float showWidth = 0;
		float showHeight = 0;
		// When the area starts below the image top, the crop top is pinned to it, and heightCm
		// itself is cut by slightly larger amounts (0.13, 0.11 or 0.09) and used as the ratio.
		if(maxT>0){
			if(!isChild){
				if(heightCm>=1.35f){
					heightCm -= 0.13f ;
				}else{
					float temCut = 0.09f;
					if(heightCm>1.2f){
						temCut = 0.11f;
					}
					heightCm -= temCut ;
				}
			}
			top = maxT;
			showHeight = maxHeight-top;
			showWidth = showHeight/heightCm;

			// If the planned width does not fit around the face centre, the width is reduced to
			// 2*widthR and the height is derived from it, keeping the top, so the bottom moves up.
			if(widthR<showWidth/2){
				showWidth = 2*widthR;
				showHeight = showWidth*heightCm;
			}
			Log.e("getCropData1: ", String.valueOf(showHeight));
		}else{

			// Otherwise the top sits 0.66 face heights above the face for adults, or 0.73 for
			// children, and stays 0 if that would be negative. With y=300, h=200 for an adult: top
			// is 168, bottom is 610, height is 442, and at 1.28 the width is about 345.
			float topBlankParam = 0.73f;
			if(!isChild){
				topBlankParam = 0.66f;
			}
			if(y-topBlankParam*height>0){
				top = y-topBlankParam*height;
			}

			showHeight = maxHeight-top;
			Log.e("getCropData2: ", String.valueOf(showHeight));
			showWidth = showHeight/heightRatio;
			if(widthR<showWidth/2){
				showWidth = 2*widthR;
				float newHeight = showWidth*heightRatio;
				float cutHeight = showHeight-newHeight;
				float blankParam = (isChild) ? 0.055f : 0.06f;
				// When narrowing removes height, the top moves down by 0.06h (adult) or 0.055h
				// (child) if more than 0.12h was removed, otherwise by half of what was removed.
				float blankHeight = (cutHeight/height>0.12f) ? blankParam*height:cutHeight/2;
				//人脸上方至少保留0.55H的留白
				blankHeight = (y/height<=0.55) ? 0 : ((y-0.55f*height<blankHeight) ? y-0.55f*height:blankHeight);
				top+=blankHeight;
				showHeight = newHeight;
			}
		}
		Log.e("getCropData3: ", String.valueOf(showHeight));
		Log.e("getCropData1: ", "false");

		// The space between the face bottom and the crop bottom must be at least 8/27 of the face
		// height. In the example 442 − (300 − 168 + 200) = 110, which passes against about 59.
		boolean isHeadError = (showHeight-(y-top+height))<(8.0f*height/27);
		if(isHeadError){
			map.put("msg", "照片不符合证件制作要求");
			return map;
		}


		// The crop is centred on the face middle.
		left = faceMiddleX-showWidth/2;
		float beyond = (left+showWidth)-maxW;
		// If it passes the image's right edge, left moves right by the overflow and the width
		// shrinks by twice that, so the right edge lands on maxW and the crop stays centred on the
		// face.
		if(beyond>0){
			left = left+beyond;
			showWidth = showWidth-2*beyond;
		}

		float bottom = top+showHeight;
		// The bottom is clipped to the image height, so the final ratio can differ from the
		// requested one.
		if(bottom>maxH){
			showHeight = showHeight-(bottom-maxH);
		}
		Log.e("getCropData2: ", String.valueOf(showWidth));
		Log.e("getCropData4: ", String.valueOf(showHeight));
		map.put("code","success");
		// Values are stored as boxed Float objects, which the crop methods read back with float
		// casts.
		Map<String,Object> mapData = new HashMap<>();
		mapData.put("x",left);
		mapData.put("y",top);
		mapData.put("w",showWidth);
		mapData.put("h",showHeight);

		map.put("data",mapData);

		return map;

	}

}
