/*
 * Static helpers for a video and image pipeline. They cover size arithmetic (rounding to multiples
 * of 4, 16 and 32, fitting, covering, fitting inside a target, picking an edit output size),
 * pixel-count tiers for bit rates and buffer sizes, and camera preview size selection. They also
 * cover thumbnail sampling by time, bitmap creation and cropping, file and asset copying,
 * extension checks, and generation of Gaussian blur shader source. Calls into LayerShader that
 * pass a path and a byte buffer are serialized on one lock object. computeFillCrop and
 * computeSampleSize hand results around through static double fields and reset them before use,
 * and a static atomic flag carries a cancel request between threads.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScaleUtil {

	public static boolean debugMode = false;

	public static boolean hwAccelEnabled = false;

    public static AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * Process-wide cancel flag, read by isFlagSet and written by setCancelled. It is an
	 * AtomicBoolean so a value set on one thread is seen by a reader on another. Nothing here
	 * clears it on its own; it keeps its value until the next setCancelled call.
	 */
	private static AtomicBoolean cancelled = new AtomicBoolean(false);
    
	/**
	 * The LayerShader calls that take a path and a byte buffer (both writeFileBytes overloads,
	 * decodeFrame, readFrameData) each run inside synchronized on this one object, so at most one
	 * of them is in native code at a time.
	 */
	private static final Object nativeLock = new Object();

	/**
	 * Scratch outputs of computeFillScale, read back by computeFillCrop right after the call.
	 * Being static, they keep the last result across calls until computeFillCrop zeroes them
	 * again.
	 */
	private static double fillWidth = 0f;
	private static double fillHeight = 0f;

	/**
	 * Scratch outputs of computeSampleSize, zeroed at the start of each call and read only within
	 * it.
	 */
	private static double sampleWidth = 0f;
	private static double sampleHeight = 0f;

	/**
	 * Alignment given to the StaticLayout in createTextBitmap; the static initializer sets it to
	 * centered.
	 */
	private static Layout.Alignment textAlignment;

	static {
		new AtomicBoolean(false);
		Float.floatToRawIntBits(-0.0F);
		Double.doubleToRawLongBits(-0.0);
		Objects.toString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
		textAlignment = Layout.Alignment.ALIGN_CENTER;
	}


	/**
	 * Rounds an odd value toward zero to its even neighbour, because Java integer division
	 * truncates: 7 gives 6, and -3 gives -2.
	 */
	public static int makeEven(int x){
		if(x%2==0){
			return x;
		}else{
			return (x/2)*2;
	   }
    }
	
  
    /***
     * 取浮点数小数部分的两位小数.
     * @param value
     * @return
     */
    public static float roundToHundredth(float value){     	
    	// The cast binds to value*100 before the modulo, so digits past the hundredths are cut
    	// off, not rounded. For example, 3.14159 gives 314 % 100 = 14 and returns 0.14. A negative
    	// input keeps its sign: -1.25 gives -0.25.
    	int hundredths=(int) (value*100)%100;
		return hundredths/100.0f;
	}
	
	public static void logAlreadyCompleted(String objName){
		LSOLog.d(""+objName+" is Already completed...");
	}
	
	public static void logRunning(String objName){
		LSOLog.d(""+objName+" is running...");
	}
	
	 /***
     *  返回不同分辨率视频的码率.
    * @param width
    * @param height
    * @return
    */
   public static int getBitrateForSize(int width,int height, int privateRecordRate){
	
	   // The check is by pixel count, so 1280x720 and 720x1280 both hit this branch. The high
	   // value is returned only when privateRecordRate exceeds 30. Otherwise control falls through
	   // to the tiers below, e.g. 1280x720 at 25 lands on the 1280*720 tier and gets 12 MiB.
	   if(width*height==720*1280){
		   if(privateRecordRate>30){
			   LSOLog.i("return edit mode max 35M ...");
			   return 30822400;
		   } 
	   }else if(width*height>=1920*1080){
		   if(privateRecordRate>30){
			   LSOLog.i("return edit mode max 50M ...");
			   return 49315840; 
		   }
	   }
       
       // Tiers are checked smallest first, and the first bound the pixel count fits decides.
       // 1920x1080 at 30 has 2,073,600 pixels, which passes the 1920*1088 = 2,088,960 bound and
       // returns 15 MiB. The 800*480 bound is strict, so exactly 384,000 pixels falls to the 8 MiB
       // tier.
       if(width*height<=640*360){
           return 3 * 1024 * 1024;
       }else if(width*height<=640*480){
           return 5 * 1024 * 1024;
       }else if(width*height<800*480){
           return 6 * 1024 * 1024;
       }else if(width*height<= 960*544){
           return 8 * 1024 * 1024;
       }else if(width*height<= 1280*720){
           return 12 * 1024 * 1024;
       }else if(width*height<= 1920*1088){
           return 15 * 1024 * 1024;
       }else{
           return 20 * 1024 * 1024;
       }
   }

	/**
	 * Translates the public LSOScaleType into its ScaleMode constant. null and any value not
	 * listed fall back to ScaleMode.DEFAULT.
	 */
	public static int getScaleMode(LSOScaleType type) {
		if (type == LSOScaleType.FILL_COMPOSITION) {
			return ScaleMode.FILL;
		}
		if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
			return ScaleMode.VIDEO_SCALE;
		}
		if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
			return ScaleMode.CROP_FILL;
		}
		if (type == LSOScaleType.ORIGINAL) {
			return ScaleMode.ORIGINAL;
		}
		return ScaleMode.DEFAULT;
	}

	/**
	 * A null path returns -1 without reaching native code. Otherwise LayerShader.fox5 gets the
	 * array's full length plus byteCount, and its return value is passed back unchanged.
	 */
	public static int writeFileBytes(String path, byte[] bytes,int byteCount) {
		int need_write = 0;
		if (path == null) {
			return -1;
		}
		synchronized (nativeLock) {
			need_write = LayerShader.fox5(path, bytes, bytes.length,
					byteCount);
		}
		return need_write;
	}

	/***
	 * 读取视频帧数据
	 * 
	 * @param path
	 * @param bytes
	 * @param byteCount
	 * @return
	 */
	public static int decodeFrame(String path, byte[] bytes, int byteCount,int width, int height) {
		// A null path yields 0 here rather than the -1 of writeFileBytes. Otherwise the frame
		// width and height and a trailing 0 go to LayerShader.fox51 under nativeLock, and its
		// result is returned as is.
		int need_write = 0;
		if (path == null) {
			return 0;
		}
		synchronized (nativeLock) {
			need_write = LayerShader.fox51(path, bytes, bytes.length,byteCount, width, height,0);
		}
		return need_write;
	}

	/***
	 * 获取最大值
	 * 
	 * @return
	 */
	public static long getMaxLong() {
		return Long.MAX_VALUE;
	}

	/**
	 * Long.MIN_VALUE has no positive counterpart, so negating it overflows and it comes back
	 * unchanged and still negative.
	 */
	public static long absLong(long value) {
		return value < 0 ? -value : value;
	}

	public static long minLong(long a, long b) {
		return a > b ? b : a;
	}

	 /***
     * 宽高都是奇数时, 缩放到16的倍数.
     * @param bmp
     * @return  宽高都是奇数时返回新的bitmap, 否则原样返回.
     */
    public static Bitmap evenSizeBitmap(Bitmap bmp){
        if(bmp==null){
            return null;
        }
        // The bitmap is passed through when either side is even. Only when both sides are odd is
        // it rescaled, with each side rounded down to a multiple of 16: 1281x721 becomes 1280x720.
        if(bmp.getWidth()%2 ==0 || bmp.getHeight()%2 ==0){    //如果是偶数.
            return bmp;
        }else{
            return Bitmap.createScaledBitmap(bmp, bmp.getWidth()/16*16, bmp.getHeight()/16*16, true);          
        }
    }
	
    /***
     * 获取中心裁剪后的bitmap
     * @param bmp
     * @param x
     * @param y
     * @return
     */
    public static Bitmap cropCenterBitmap(Bitmap bmp,int x,int y){
        if(bmp==null){
            return null;
        }
        // A same-size request returns the input object itself, so callers can't assume they hold a
        // fresh bitmap.
        if(bmp.getWidth() == x  && bmp.getHeight() == y){
            return bmp;
        }
        Bitmap tempBmp;
        
        int mWidth = bmp.getWidth();
        int mHeight = bmp.getHeight();

        float scaleXY;
        // Starting factor for the search below: the smaller of the source-to-target height and
        // width ratios.
        scaleXY = Math.min(((float) mHeight) / y, ((float) mWidth) / x);

        int bmpWidth,bmpHeight;
        // A source larger than the target on both sides is shrunk; anything else is grown. The
        // loop walks the factor in 0.01 steps in that direction.
        boolean isLargeBitmap=(mWidth > x && mHeight > y);
        
        while(true){
        	bmpWidth   = (int) (mWidth * scaleXY);
        	bmpHeight  = (int) (mHeight * scaleXY);
        	 if(isLargeBitmap){
        		 // Shrinking keeps lowering the factor while the scaled size still covers the
        		 // target, then steps back one notch. The final size is therefore the smallest one
        		 // tried that covers x by y.
        		 if(bmpHeight>=y && bmpWidth>=x){
        			 scaleXY -= 0.01f;
        		 }else{
        			 scaleXY +=0.01f;
        			 bmpWidth  =(int)(mWidth * scaleXY);
                     bmpHeight =(int)(mHeight * scaleXY);
                     break;
        		 }
        	 }else{
        		 // Growing keeps raising the factor until both scaled sides are strictly larger
        		 // than the target, so the centered crop window lies inside the scaled bitmap.
        		 if(bmpHeight<=y || bmpWidth <=x){
        			 scaleXY += 0.01f;
        		 }else{
        			 break;
        		 }
        	 }
        }
        
        // When the factor lies strictly between 0.9 and 1.0, the source bitmap is reused without a
        // resample, while the crop offsets below are still taken from bmpWidth and bmpHeight.
        if ((scaleXY > 0.9) && (scaleXY < 1.0)) {   //如果在0.9-1.0之间,则输入倍数为1.
        	tempBmp = bmp;
        } else{
            tempBmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
        }
        
        // Half the excess on each axis centers the x by y window. For example, a 1000x600 scaled
        // bitmap cropped to 720x480 starts at (140, 60).
        int startX = (bmpWidth - x) / 2;
        int startY = (bmpHeight - y) / 2;
        Bitmap  endBmp = Bitmap.createBitmap(tempBmp,startX, startY, x, y);
        return endBmp;
    }
    
    /***
	 * 生成一个文字的bitmap(默认居中+自动换行)
	 * 
	 * @param text
	 *            文字
	 * @param color
	 *            颜色
	 * @param fontSize
	 *            字体大小
	 * @return
	 */
	public static Bitmap createTextBitmap(String text, int color, int fontSize) {

		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(color);
		textPaint.setTextSize(fontSize);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAlpha(255);

		// The width budget allows fontSize per character plus 20. "abc" at size 40 gives 140, so
		// the layout wraps at 150 and the bitmap is 160 wide. The height is the layout's height,
		// but never less than one fontSize.
		int textWidth = text.length() * fontSize + 20;
		int textHeight = fontSize;

		// Alignment comes from the static textAlignment. A spacing multiplier of 1 and extra
		// spacing of 0 keep the default line spacing.
		StaticLayout layout = new StaticLayout(text, textPaint,textWidth + 10, textAlignment, 1.0F,0.0F, true);

		Bitmap b = Bitmap.createBitmap(textWidth + 20,Math.max(layout.getHeight(), textHeight), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		c.translate(0.0F, 0.0F);
		layout.draw(c);
		return b;
	}
    
	 /***Android Camera 选择3840*2160的Size*/
    public static Camera.Size chooseCamera4k( int width, int height, List<Camera.Size> choices ) {
        // Order of preference: the first exact 3840x2160, then the first 1920x1080, then the first
        // 1280x720. Failing those, it takes a ratio match, then the first size that fits inside
        // width by height. A null or empty list, or no qualifying size, gives null.
        Camera.Size result = null;
        if( choices == null || choices.isEmpty() ) {
            return result;//error
        }
        //find first 3840x2160
        for( Camera.Size size : choices ) {
            if( size.width == 3840 && size.height == 2160 ) {
                return size;
            }
        }

        LSOLog.d("not found camera 3840x2160...");


        //find first 1920x1080
        for( Camera.Size size : choices ) {
            if( size.width == 1920 && size.height == 1080 ) {
                return size;
            }
        }

        //find 1280x720
        for( Camera.Size size : choices ) {
            if( size.width == 1280 && size.height == 720 ) {
                result = size;
                break;
            }
        }
        float ratio = (float)height / width;
        if( result == null ) {
            //find ratio
            for( Camera.Size size : choices ) {
                // This loop does not break, so among several ratio matches the last one in the
                // list wins. The ratios are compared with exact float equality: 1920x1080 and
                // 1280x720 both give 0.5625 and match a 0.5625 request. The size must also be no
                // wider than width.
                if( size.height/(float)size.width == ratio && width >= size.width ) {
                    result = size;
                }
            }
        }
        if( result == null ) {
            for( Camera.Size size : choices ) {
                // Last resort: the first size, in list order, that fits within the requested width
                // and height.
                if( size.width <= width  && size.height <= height) {
                    result = size;
                    break;
                }
            }
        }
        return result;
    }


    /***
     * Android Camera 选择1920x1080的Size
     * @param width
     * @param height
     * @param choices
     * @return
     */
    public static Camera.Size chooseCamera1080p( int width, int height, List<Camera.Size> choices ) {
        // Same cascade as chooseCamera4k, minus the 3840x2160 step. A 1920x1080 entry returns at
        // once.
        Camera.Size result = null;
        if( choices == null || choices.isEmpty() ) {
            return result;//error
        }
        //find first 1920x1080
        for( Camera.Size size : choices ) {
            if( size.width == 1920 && size.height == 1080 ) {
                return size;
            }
        }

        LSOLog.d("not found camera 1920x1080...");

        //find 1280x720
        for( Camera.Size size : choices ) {
            if( size.width == 1280 && size.height == 720 ) {
                result = size;
                break;
            }
        }
        float ratio = (float)height / width;
        if( result == null ) {
            //find ratio
            for( Camera.Size size : choices ) {
                if( size.height/(float)size.width == ratio && width >= size.width ) {
                    result = size;
                }
            }
        }
        if( result == null ) {
            for( Camera.Size size : choices ) {
                if( size.width <= width  && size.height <= height) {
                    result = size;
                    break;
                }
            }
        }
        return result;
    }

    /***
     * Android Camera 选择1280x720的Size
     * @param width
     * @param height
     * @param choices
     * @return
     */
    public static Camera.Size chooseCamera720p( int width, int height, List<Camera.Size> choices ) {
        // Only an exact 1280x720 returns early. The ratio match is limited to widths up to 1280,
        // and the final fallback to widths up to 640.
        Camera.Size result = null;
        if( choices == null || choices.isEmpty() ) {
            return result;//error
        }
        //find first 1280x720
        for( Camera.Size size : choices ) {
            if( size.width == 1280 && size.height == 720 ) {
                return size;
            }
        }
        float ratio = (float)height / width;
        if( result == null ) {
            //find ratio
            for( Camera.Size size : choices ) {
                if( size.height/(float)size.width == ratio && width >= size.width && size.width<=1280 ) {
                    result = size;
                }
            }
        }
        if( result == null ) {
            for( Camera.Size size : choices ) {
                if( size.width <= width  && size.height <= height && size.width <= 640) {
                    result = size;
                    break;
                }
            }
        }
        return result;
    }

    /***
     * Android Camera 选择640*480的Size
     * @param width
     * @param height
     * @param choices
     * @return
     */
    public static Camera.Size chooseCamera640x480( int width, int height, List<Camera.Size> choices ) {
        // An exact 640x480 wins. Otherwise it takes the last ratio match no wider than both width
        // and 640, then the first size within width by height that is at most 640 wide.
        Camera.Size result = null;
        if( choices == null || choices.isEmpty() ) {
            return result;//error
        }
        float ratio = (float)height / width;

        
        for( Camera.Size size : choices ) {
            if( size.width == 640 && size.height == 480 ) {
                result = size;
                break;
            }
        }

        if( result == null ) {
            for( Camera.Size size : choices ) {
                if( size.height/(float)size.width == ratio && width >= size.width && size.width<=640) {
                    result = size;
                }
            }
        }

        if( result == null ) {
            for( Camera.Size size : choices ) {
                if( size.width <= width  && size.height <= height && size.width <=640) {
                    result = size;
                    break;
                }
            }
        }
        return result;
    }
	
	public static boolean checkThumbnailWidth(List<Bitmap> thumbnails,long duration){
		
		// Returns true when the total width misses the expected band, after logging an error, and
		// false when it matches. A null entry or list throws; an empty list sums to 0.
		int realWidth = 0;
		for(Bitmap bmp:thumbnails){
			realWidth +=bmp.getWidth();
		}
		// The strip is expected to be 192 pixels per second of duration, given in microseconds.
		// For example, 5,000,000 wants 960, and total widths 951 through 969 pass the 9.6
		// tolerance.
		int targetWidth= (int) (duration / 1000000.0f * 192.0f);
		boolean isOK=(Math.abs(targetWidth - realWidth) < 9.6f);
			
		if(!isOK){
			LSOLog.e("check thumbnail width error:"+targetWidth+" real Width:"+realWidth+" Failed!");
			return true;
		}
		LSOLog.d("check thumbnail width OK .wantWidth:"+targetWidth+" duration:"+duration);
		return false;
	}
	
	/**
	 * Brings each thumbnail to targetWidth, keeping its aspect; one already that wide is kept as is.
	 * With targetWidth 0 or less the list is returned unchanged.
	 */
	public static List<Bitmap> checkThumbnailWidth(List<Bitmap> thumbnails, int targetWidth) {
		if (targetWidth <= 0) {
			return thumbnails;
		}
		List<Bitmap> checked = new ArrayList<Bitmap>();
		for (Bitmap bmp : thumbnails) {
			if (bmp.getWidth() == targetWidth) {
				checked.add(bmp);
			} else {
				// Integer product first, then float division. Scaling 320x180 to width 160 gives
				// 28800 / 320 = 90. Math.max keeps a very flat bitmap at least 1 pixel high.
				int height = Math.max(1, Math.round(bmp.getHeight() * targetWidth / (float) bmp.getWidth()));
				checked.add(Bitmap.createScaledBitmap(bmp, targetWidth, height, true));
			}
		}
		return checked;
	}

	public static void fillUvPlanes(byte[] yuv, final int width,final int height) {
        if(yuv==null || width<=0 || height<=0){
            return;
        }

        // Only a buffer whose length is exactly width*height*3/2 (a full luma plane plus chroma at
        // a quarter size each) is touched. Every byte after the first width*height is set to 0x80,
        // the mid chroma value, which leaves the picture gray. A 4x2 frame has 12 bytes, and bytes
        // 8 through 11 are overwritten; other lengths are left unchanged.
        if (yuv.length == width * height * 3 / 2) { //yuv420的数据
            for (int i = width * height; i < yuv.length; i++) {
                yuv[i] = (byte)0x80;
            }
        }
    }

	/***
	 * 微秒转换为秒, 保留两位小数
	 * @param micros
	 * @return
	 */
	public static float microsToSeconds(long micros) {
		// Rounds to two decimals: 1,234,567 us is 1.234567 s, times 100 rounds to 123, and the
		// result is 1.23.
		return Math.round((micros / 1000000.0f)*100)/100.0f;
	}
	
	 private static int thumbnailIndex(long timeUs,int numThumbnails ){
		
			// Indexes the list as one thumbnail per second. The time rounds to the nearest whole
			// second and is clamped to the last index: 2,600,000 us gives 3, and with 3 thumbnails
			// that becomes 2.
			int index = Math.round(timeUs / 1000000.0f);
			return (index < numThumbnails) ? index : numThumbnails - 1;
	 }
	 
	
	
	/***
	 * 获取采样的partCount个的舒略图
	 * @param thumbnails
	 * @param partCount
	 * @return
	 */
	 public static List<Bitmap> sampleFrames(List<Bitmap> thumbnails, final int partCount){
		if (thumbnails==null || thumbnails.size()<=0){
			return null;
		}

		final int numThumbs = thumbnails.size();
		
		List <Bitmap> sampledThumbnail =new ArrayList<Bitmap>();
		
		// Spreads partCount picks evenly over a span of one second per thumbnail. For example, 10
		// thumbnails and 4 parts give steps of 2,500,000, times 0, 2.5M, 5M and 7.5M, and indices
		// 0, 3, 5 and 8 (halves round up). A partCount of 0 throws ArithmeticException here. A
		// list shorter than partCount yields repeated entries.
		long sceneLength =numThumbs * 1000L * 1000L / partCount;

		long  startTime  = 0;
		int index = 0;
		for (int i = 0; i < partCount; i++){
			index = thumbnailIndex(startTime,numThumbs);
			if (index < numThumbs){
				sampledThumbnail.add(thumbnails.get(index));
			}
			startTime +=sceneLength; //下一个.
		}
	
		return sampledThumbnail;
	}
	
	/***
	 * 获取采样的sampleCount个的舒略图，返回
	 * @param thumbnails
	 * @param startTime
	 * @param endTime
	 * @param sampleCount
	 * @return
	 */
	 public static List<Bitmap> sampleFramesInRange(List<Bitmap> thumbnails,long startTime,long endTime, final int sampleCount){
		if (thumbnails==null || thumbnails.size() <=0){
			return null;
		}

		final int numThumbs= thumbnails.size();
		
		List <Bitmap> sampledThumbnail =new ArrayList<Bitmap>();
		
		// Here the step comes from the caller's range, and sampling starts at startTime. For
		// example, 0 to 6,000,000 with 3 samples visits 0, 2M and 4M, which are indices 0, 2 and
		// 4. A sampleCount of 0 throws ArithmeticException.
		long sceneLength =(endTime-startTime)/sampleCount;
		
		int index = 0;
		for (int i = 0; i < sampleCount; i++){
			index = thumbnailIndex(startTime,numThumbs);
			if (index < numThumbs){
				sampledThumbnail.add(thumbnails.get(index));
			}
		
			startTime +=sceneLength; //下一个.
		}
	
		return sampledThumbnail;
	}
	
	/***
	 * 采用时间采样的方式, 先反转列表再采样
	 * @param thumbnails
	 * @param beginUs
	 * @param endUs
	 * @param sampleNumber
	 * @return
	 */
	public static List<Bitmap> sampleReversedFrames(List<Bitmap> thumbnails,long beginUs,long endUs, final int sampleNumber){
		if (thumbnails==null || thumbnails.size()<=0){
			return null;
		}
		
		//这里重新反转一下.
		List <Bitmap> reversedThumbnails =new ArrayList<Bitmap>();
		
		final int size = thumbnails.size();
		
		// Reverses into a new list, so the caller's list keeps its order. beginUs and endUs are
		// then measured along the reversed list, so time 0 picks the original last thumbnail.
		for (int i = size - 1; i >=0; i--) {
	          reversedThumbnails.add(thumbnails.get(i));
	    }

		final int numThumbs= reversedThumbnails.size();
		
		List <Bitmap> sampledThumbnail =new ArrayList<Bitmap>();
		
		long sceneLength =(endUs-beginUs)/sampleNumber;

		long  startTime  = beginUs;
		int index = 0;
		for (int i = 0; i < sampleNumber; i++){
			index = thumbnailIndex(startTime,numThumbs);
			if (index < numThumbs){
				sampledThumbnail.add(reversedThumbnails.get(index));
			}
			startTime +=sceneLength; //下一个.
		}
	
		return sampledThumbnail;
	}
	
	
	
	/*------------------以下是关于Bitmap转换为byte[]之类的函数----------------------------------------------------*/

	/**
	 * 从bytes加载数据到bitmap
	 * @param bytes
	 * @param bmp
	 */
	public static boolean copyBytesToBitmap(byte[] bytes,Bitmap bmp){
		
		if (bmp==null || bmp.isRecycled()){
			LSOLog.e("bitmap carry pixel error  bitmap is null or recycled");
			return false;
		}
		
		if(bytes==null){
			LSOLog.e("bitmap carry pixel error  src is null ");
			return false;
		}
		else if ((long)bytes.length< bmp.getByteCount()){
			LSOLog.e("Buffer not large enough for pixels   bitmap carry pixel error.");
			return false;
		}else{
			try{
				ByteBuffer src= ByteBuffer.wrap(bytes);
				bmp.copyPixelsFromBuffer(src);
				return true;	
			}catch(final Exception e){
				LSOLog.e("copy data to bitmap error. ",e);
				return false;
			}
		}
	}
	
	/***
	 * 截取左上角指定大小的区域
	 * @param src
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap cropBitmap(Bitmap src,int newWidth,int newHeight){
		   // Returns null when the requested size exceeds the source on either side. Otherwise the
		   // top-left newWidth by newHeight pixels are taken with no transform matrix and no
		   // filtering.
		   if (src == null || newWidth>src.getWidth() ||newHeight>src.getHeight()){
			   return null;
		   }
		   	Bitmap dst = Bitmap.createBitmap(src, 0, 0, newWidth, newHeight, null, false);
			return dst;
	}
	
	public static long currentTimeMillis(){
		return System.currentTimeMillis();
	
	}
	
	public static byte[] allocByteArray(int width){
		
		// Width 0 yields null, and so does running out of memory, which is caught here. A negative
		// width still throws NegativeArraySizeException.
		if(width==0){
			return null;
		}
	
		byte[] b =null;
		try {
			b=new byte[width];	
		} catch (OutOfMemoryError e) {
			b=null;
			e.printStackTrace();
		}
		return b;
	}
	
	/***
	 * 对齐4数据.
	 * @param x
	 * @return
	 */
	public static int alignTo4(int x){
		// Rounds down toward zero, unlike alignTo4Ceil: 10 gives 8, and 13 gives 12.
		if(x%4==0){
			return x;
		}else{
			return (x/4)*4;
	   }
	}
	
	/***
	 * align to 16
	 * @param x
	 * x<16时,返回x;
	 * x>=16时,四舍五入到16的倍数.
	 * @return
	 */

	public static int alignTo16(int x){
		if(x<16){
			return x;
		}else{
			// Adding 8 before dividing rounds to the nearest multiple of 16, with halves going up:
			// 23 gives 16, and 24 gives 32.
			return ((x+8)/16)*16;
	   }
	}
	
	public static int[] allocIntArray(int width){
		
		// Same contract as allocByteArray: null for width 0 or when memory runs out.
		if(width==0){
			return null;
		}
		int[] b=null;	
		try {
			b=new int[width];
		} catch (OutOfMemoryError e) {
			b=null;
			e.printStackTrace();
		}	
		return b;
	}
	
	/***
	 * 返回最小值.
	 * @param a
	 * @param b
	 * @return
	 */
	public static int minInt(int a,int b){
		return (a <=b)?a:b;
	}
	/***
	 *  绝对值.
	 * @param a
	 * @return
	 */
	public static int absInt(int a){
		// Integer.MIN_VALUE overflows on negation and is returned unchanged and negative.
		return a < 0 ? -a : a;
	}


	public static boolean containsMask(String path) {
		boolean isAlphaTrack = false;
		FileReader fr = null;
		try {
			fr = new FileReader(path);

			BufferedReader br = new BufferedReader(fr, 8 * 1024);
			String s;
			// Scans text lines until one contains the case-sensitive substring "Mask". A missing
			// or unreadable file is printed and yields false. The finally block closes the reader
			// even when readLine throws before br.close is reached.
			while ((s = br.readLine()) != null) {
				if (s.contains("Mask")) {
					isAlphaTrack = true;
					break;
				}
			}
			br.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fr);
		}
		return isAlphaTrack;
	}
   
   
   /***
    * 将视频解码到缓存
    * @param path  输入的视频路径
    * @param buf   传入的缓冲区数据
    */
   public static int readFrameData(String path,byte[] buf, int outPixFmt){
	   
       int need_write=0;
       
	   // A null path or buffer returns 0. Otherwise the buffer's length and outPixFmt go to the
	   // four-argument LayerShader.fox5 under nativeLock, and its result is returned unchanged.
	   if(path==null || buf==null){
		   LSOLog.e("read file data error. path or bytes is null");
		   return 0;
	   }
	   synchronized (nativeLock) {
		   need_write = LayerShader.fox5(path,buf,buf.length,outPixFmt);
	   }
	   return need_write;
  }
   
   /***
    * @param path 路径
    * @param buf  数据
    */
   public static void writeFileBytes(String path,byte[] buf){
	   synchronized(nativeLock){
		    // The check sits inside the lock. A null path or a null or empty buffer does nothing
		    // and reports nothing.
		    if(path!=null && buf!=null && buf.length>0){
			   LayerShader.fox57(path, buf, buf.length);
		    } 
	   }
  }

	public static void safeArrayCopy(Object src, int srcPos, Object dest, int destPos, int length) {
		// Catches the two exceptions System.arraycopy raises for bad ranges and mismatched element
		// types, and only logs them. Per the arraycopy contract, an ArrayStoreException can leave
		// the destination partly written. A null source or destination still throws
		// NullPointerException.
		try {
			System.arraycopy(src, srcPos, dest, destPos, length);
		} catch (IndexOutOfBoundsException e) {
			LSOLog.e("memory error  IndexOutOfBoundsException ", e);
		} catch (ArrayStoreException e) {
			LSOLog.e("memory error  ArrayStoreException ", e);
		}
	}
	
	public static void updateCameraSizeType(Context context, int width, int height) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int sdkInt = Build.VERSION.SDK_INT;
		// && binds tighter than ||. The test is therefore: SDK 30 or above, or SDK 29 with either
		// the screen or the requested size above 1920*1080 pixels, or the force1080p flag. On SDK
		// 29, a 1080x2340 screen (2,527,200 pixels) picks 1080p; on SDK 28 only the flag does. The
		// choice goes into the static CameraSizeConfig.sizeType.
		if (sdkInt >= 30 //sdk Rom 30以上默认1080p
				|| (metrics.widthPixels * metrics.heightPixels > 1920 * 1080
				|| width * height > 1920 * 1080) && sdkInt == 29
				|| DeviceConfig.getInstance().force1080p) {
			CameraSizeConfig.sizeType = LSOCameraSizeType.TYPE_1080P;
		} else {
			CameraSizeConfig.sizeType = LSOCameraSizeType.TYPE_720P;
		}
	}
	
	public static Bitmap decodeVideoFrame(String videoPath) {
		// Existence is checked first, so a missing path is logged and returns null instead of
		// reaching FrameGrabber.
		if (FileUtils.fileExist(videoPath)) {
			return new FrameGrabber(videoPath).grabBitmap();
		}
		LSOLog.e("videoPath convert to bitmap error. videoPath file is not exist."+videoPath);
		return null;
	}
	
	
	/*****
	 * 获取视频的第一帧图片.
	 * @return
	 */
	public static Bitmap extractFirstFrame(String videoPath) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		Bitmap picture;
		// The retriever is released in finally whether or not setDataSource throws. An exception
		// from setDataSource still reaches the caller, and a release failure is only logged.
		try {
			media.setDataSource(videoPath);
			picture = media.getFrameAtTime(0); //空的返回,回调时,需要处理.
		} finally {
			try {
			media.release();
			} catch (IOException e) {
				LSOLog.e("release error", e);
			}
		}
		return picture;
	}
	
	
	/**
	 * 生成一个720x1280的透明bitmap.
	 * @return
	 */
	public static  Bitmap createTransparentBitmap(){
  	  // Every pixel of the 720x1280 ARGB_8888 bitmap, 3,686,400 bytes, is set to fully transparent
  	  // black.
  	  final int color=Color.parseColor("#00000000");
  	  final int width=720;
  	  final int height=1280;
  	  Bitmap bmp=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
  	  bmp.eraseColor(color);
  	  return bmp;
  }
	    

	 
    /**
     * 复制文件
     *
     * @param inputFile
     * @param outputFile
     */
    public static boolean copyFile(String inputFile,String outputFile){
    	
    	File sourceFile = new File(inputFile);
    	File targetFile =new File(outputFile);
    	
        // Refuses to copy a file onto itself, because opening the FileOutputStream would truncate
        // the source before it is read. The absolute paths are compared as strings, without
        // resolving ".." or links.
        if(sourceFile.getAbsolutePath().equals(targetFile.getAbsolutePath())){
            return false;
        }
        
        FileInputStream fi = null;
        FileOutputStream fo = null;

        try {
            fi = new FileInputStream(sourceFile);
            fo = new FileOutputStream(targetFile);
            // 创建存储空间
            byte[] buffer = new byte[1024 * 500];

            int length;
            // 读取数据
            while ((length = fi.read(buffer)) >= 0) {
                fo.write(buffer, 0, length);
            }
            // 关闭文件流
            fi.close();
            // Streams are closed here on success and closed quietly again in finally, which also
            // covers the failure path. Any IOException returns false and can leave a partly
            // written target.
            fo.close();
            //---------------复制文件成功--------------------//
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fi);
            FileUtils.closeQuietly(fo);
        }
        return false;
    }
    

	/**
	 * 获取GM shader 2
	 * @param context
	 * @return
	 */
	public static int loadGm2Shader(Context context){
	      int ret=-1;
  		// Copies the asset into the FileUtils save directory, or reuses an earlier copy there, and
  		// hands that path to LayerShader2.loadGmSo with index 1. The result is -1 when no file
  		// exists at that path.
  		String destPath=copyAssetToStorage(context, "glesgm2.so");
  		if(FileUtils.fileExist(destPath)){
  			ret=LayerShader2.loadGmSo(destPath,1);
  		}else{
   		    LSOLog.e("glesgm2.so not found..");
   	  	  }
  		    
  		return ret;
    }
    
    /**
     * 获取 GM shader 3
     * @param context
     * @return
     */
    public static int loadGm3Shader(Context context){
        int ret=-1;
        // Same steps as loadGm2Shader with a different asset and index 2.
        String destPath=copyAssetToStorage(context, "glesgm3.so");
        if(FileUtils.fileExist(destPath)){
            ret=LayerShader2.loadGmSo(destPath,2);
        }else{
            LSOLog.e("glesgm3.so not found..");
        }
        return ret;
    }
    
    /**
     * 加载 GM shader
     * @param context
     * @return
     */
    public static int loadGmShader(Context context){
   	 int ret=-1;
   	 // Tries glesgm83.so first. Only when that copy is absent does it try glesgm1.so; both load
   	 // with index 0, and -1 is returned when neither file can be placed.
   	 String destPath=copyAssetToStorage(context, "glesgm83.so");
        if(FileUtils.fileExist(destPath)){
       	LSOLog.d("gm1m program load glesgm83.so...");
       	ret=LayerShader2.loadGmSo(destPath,0);
        }else{
       	destPath=copyAssetToStorage(context, "glesgm1.so");
       	if(FileUtils.fileExist(destPath)){
           	LSOLog.d("gm1m program load  sm1.so");
           	ret=LayerShader2.loadGmSo(destPath,0);
           }else{
           	 	LSOLog.e("glesgm83.so or glessm1027.so not found.");
           }
        }
           
        return ret;
    }
    
    /***
     * 将assets里的文件拷贝到指定目录
     * @param context
     * @param fileName
     * @return
     */
      private static String copyAssetToStorage(Context context, String fileName){
          
      	String saveDir = FileUtils.getSaveDir();
      	String destPath;
      	// Joins directory and file name with exactly one slash, whether or not the directory
      	// already ends in one.
      	if( !saveDir.endsWith("/")){
      		destPath=saveDir+"/"+fileName;
      	}else{
      		destPath=saveDir+fileName;
      	}
      	
      	File dir = new File(saveDir);   
      	if(!dir.exists()){
      		dir.mkdirs();
      	}
      	
           InputStream myInput = null;
           FileOutputStream myOutput = null;
           try{
               File file=new File(destPath);
               // A file already at the destination is returned without comparing contents. Each
               // asset is therefore copied at most once per destination while that file stays.
               if( file.exists() ){
                   return destPath;
               }
               //------------开始复制文件---------------//
               myInput = context.getAssets().open(fileName);
               myOutput = new FileOutputStream(destPath);
               byte[] buffer = new byte[7 * 1024];
               int length;
               while ((length = myInput.read(buffer)) > 0){
                   myOutput.write(buffer, 0, length);
               }
               myOutput.close();
               myInput.close();
               //---------------复制文件成功--------------------//
               return destPath;
           }catch (Exception e){
           	  // On any failure a partly written destination is deleted, so the exists check above
           	  // won't accept it on a later call, and null is returned.
           	  e.printStackTrace();
               if (myOutput != null) {
                   FileUtils.closeQuietly(myOutput);
                   new File(destPath).delete();
               }
               return null;
           }finally{
               FileUtils.closeQuietly(myOutput);
               FileUtils.closeQuietly(myInput);
           }
      }
      
      /***
       * 获取合适的文件大小.
       * @param pixelCount
       * @param min
       * @return
       */
      public static int getBufferSize(int  pixelCount,int min){
      	
      	int realSize=0;
      	
      	// Tiers by pixel count, then applies min as a floor. For example, 1280x720 = 921,600
      	// pixels gives 1048576*7/2 = 3,670,016; with min 4,000,000 the result is 4,000,000. The
      	// tier bounds are the same as getBitrateMid's.
      	if(pixelCount<=230400){
      		realSize=1048576;
      	}else if(pixelCount<=307200){
      		realSize=1048576*3/2;
      	}else if(pixelCount<=384000){
      		realSize=1887436;
      	}else if(pixelCount<=522240){
      		realSize=1048576*5/2;
      	}else if(pixelCount<=921600){
      		realSize=1048576*7/2;
          }else if(pixelCount<=2088960){
       		realSize=1048576*11/2;
          }else {
          	realSize=6081741;
          }
      	
      	return Math.max(min, realSize);
      }
      
      public static String saveBitmapAsJpeg(Bitmap bmp,String dir){
       	 if(bmp!=null){
              // Writes the bitmap as JPEG at quality 90 to a new path from
              // FileUtils.createFilePath(dir) and returns that path. A null bitmap, or any
              // exception while opening or writing, gives null.
              String filename= FileUtils.createFilePath(dir);
                   try {
                       BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(filename));
                       bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                       bos.close();
                   } catch (Exception e) {
                      e.printStackTrace();
                      return null;
                   }
             return filename;
       	 }else{
       		 return null;
       	 }
      }
      
      public static String writeYuvToFile(byte[] yuv)
      {
          // Returns the temp path only when the write succeeded. A null array throws inside the
          // inner try, so written stays false and null comes back.
          String filePath=FileUtils.createTempFilePath();
          boolean written = false;
          try {
              FileOutputStream fos = new FileOutputStream(new File(filePath));
              BufferedOutputStream bos = new BufferedOutputStream(fos);
              try {
                  bos.write(yuv);
                  written = true;
              } catch (Exception e) {
                  LSOLog.e(e.toString());
              }
              // Closing the buffered stream is when its bytes are flushed to the file. An
              // exception here lands in the outer catch, which turns the result into null.
              bos.close();
              fos.close();
          }catch(Exception e){
              written = false;
              LSOLog.e("video yuvEncoder cannot open write file: "+e.toString());
          }
          return written ? filePath : null;
      }

	
	public static void fileCopyStream(String sourcePath,String targetPath){
	       InputStream is=null;
	       FileOutputStream fos=null;
	       try {
	            // Copies in 1 MiB chunks and returns nothing. Failures, a missing source included,
	            // are only printed, and the target may be left partial.
	            is=new FileInputStream(sourcePath);
	            fos= new FileOutputStream(targetPath);
	            byte []  buff=new byte[1024*1024];
	            int len=0;
	            while(true){
	                len=is.read(buff);
	                if(len==-1){
	                    break;
	                }
	                fos.write(buff, 0, len);
	            }
	            is.close();
	            fos.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            FileUtils.closeQuietly(is);
	            FileUtils.closeQuietly(fos);
	        }
	   }


	/*****
	 * 根据像素数返回中等码率.
	 * @param videoPixel
	 * @return
	 */
	/** The bit rate for a frame of videoPixel pixels: the mid tier, never below the given bitrate. */
	public static int suggestBitrate(int videoPixel, int bitrate){
		return Math.max(getBitrateMid(videoPixel), bitrate);
	}

	/** Whether a layer of layerWidth x layerHeight has to be scaled to fill a pad of padWidth x padHeight. */
	public static boolean needsScale(int padWidth, int padHeight, float layerWidth, float layerHeight){
		return Math.round(layerWidth) != padWidth || Math.round(layerHeight) != padHeight;
	}

	public static int getBitrateMid(int videoPixel){
		
		int bitrate;
		
		// Pixel-count tiers, smallest first. For example, 1280x720 (921,600) gives 4.5 MiB =
		// 4,718,592, and 1920x1080 (2,073,600) gives 6.5 MiB = 6,815,744.
		if(videoPixel <=230400){
			bitrate=1048576;
		}else if(videoPixel<=307200){
			bitrate=(1887436);
		}else if(videoPixel<=384000){
			bitrate=(1024*1024*2);
	    }else if(videoPixel<=522240){
	    	bitrate=2621440;
	    }else if(videoPixel<=921600){
	    	bitrate=(int)(1024*1024*4.5f);
	    }else if(videoPixel<=2088960){
	    	bitrate=(int)(1024*1024*6.5f);
	    }else{
	    	bitrate=(int)(1024*1024*8.8f);
	    }
		
		return bitrate;
	}

	/****
	 * 转换后的'低'码率.
	 * @param videoPixel
	 * @return
	 */
	public static int getBitrateSmall(int videoPixel){
		
		int bitrate;
		// Four tiers, each above getBitrateMid's value for the same size: 1280x720 gets 8 MiB, and
		// anything up to 522,240 pixels gets 5 MiB.
		if(videoPixel <=522240){
			bitrate=(5*1024*1024);
		}else if(videoPixel<=921600){
			bitrate=(8*1024*1024);
		}else if(videoPixel<=(2088960)){
			bitrate=(10*1024*1024);
		}else{
			bitrate=(12*1024*1024);
		}
		return bitrate;
	}

	/***
	 * 生成高斯模糊的片元着色器代码.
	 * @param blurRadius
	 * @param sigma
	 * @return
	 */
	public static String buildBlurFragmentShader(int blurRadius, float sigma) {
		if (blurRadius <= 0) {
			return null;
		}
		// Builds radius+1 one-sided Gaussian weights. The running sum counts every tap except the
		// center twice, since each is used on both sides. After the division, center + 2 × (the
		// rest) equals 1.
		int count = blurRadius + 1;
		float[] weights = new float[count];
		float sum = 0.0F;
		for (int n = 0; n < count; n++) {
			double sigmaValue = sigma;
			double norm = 1.0 / Math.sqrt(Math.pow(sigmaValue, 2.0) * 6.28000020980835);
			weights[n] = (float) (Math.exp(-Math.pow(n, 2.0) / (Math.pow(sigmaValue, 2.0) * 2.0)) * norm);
			if (n == 0) {
				sum += weights[n];
			} else {
				sum = (float) (weights[n] * 2.0 + sum);
			}
		}
		for (int n = 0; n < count; n++) {
			weights[n] /= sum;
		}
		// Taps 1..radius are taken in pairs (2k+1, 2k+2), giving radius/2 rounded up pair slots:
		// radius 6 gives 3, and radius 20 gives 10. With an even radius, as computeBlurRadius
		// returns, the last pair ends exactly on the last weight.
		int trueOffsets = blurRadius % 2 + blurRadius / 2;
		// At most 7 pairs arrive as varyings from buildBlurVertexShader, which applies the same
		// cap. The varying array size, offsets*2+1 and so at most 15, has to be the same in both
		// shaders for them to link.
		int offsets = Math.min(trueOffsets, 7);
		// No precision line or inputImageTexture here: LayerFilter and OffscreenRenderer put both in
		// front of every filter fragment shader, and a second declaration fails the compile.
		String s = String.format(Locale.getDefault(),
				"uniform highp float texelWidthOffset;\nuniform highp float texelHeightOffset;\nvarying highp vec2 blurCoordinates[%d];\nvoid main()\n{\nlowp vec4 sum = vec4(0.0);\n",
				Integer.valueOf((offsets << 1) + 1))
				+ String.format(Locale.getDefault(),
				"sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", Float.valueOf(weights[0]));
		for (int k = 0; k < offsets; k++) {
			// first and second index the + and - samples of pair k. Each gets the summed weight of
			// the two taps the pair stands for, because the vertex shader places both samples at
			// the pair's weighted mean offset.
			int first = (k << 1) + 1;
			int second = (k << 1) + 2;
			float weight = weights[first] + weights[second];
			s = s + String.format(Locale.getDefault(),
					"sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", Integer.valueOf(first),
					Float.valueOf(weight))
					+ String.format(Locale.getDefault(),
					"sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", Integer.valueOf(second),
					Float.valueOf(weight));
		}
		// Pairs past the cap are computed here from the center coordinate. The offset is the
		// weighted mean tap position times the texel step: for taps 15 and 16 with weights a and
		// b, it is (15a + 16b)/(a+b).
		if (trueOffsets > offsets) {
			s = s + "highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";
			for (; offsets < trueOffsets; offsets++) {
				int first = (offsets << 1) + 1;
				int second = (offsets << 1) + 2;
				float firstWeight = weights[first];
				float secondWeight = weights[second];
				float weight = firstWeight + secondWeight;
				float offset = (secondWeight * second + firstWeight * first) / weight;
				s = s + String.format(Locale.getDefault(),
						"sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n",
						Float.valueOf(offset), Float.valueOf(weight))
						+ String.format(Locale.getDefault(),
						"sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n",
						Float.valueOf(offset), Float.valueOf(weight));
			}
		}
		return s + "gl_FragColor = sum;}";
	}

	/***
	 * 生成高斯模糊的顶点着色器代码.
	 * @param blurRadius
	 * @param sigma
	 * @return
	 */
	public static String buildBlurVertexShader(long blurRadius, float sigma) {
		if (blurRadius < 1L) {
			return null;
		}
		float[] weights = new float[(int) blurRadius + 1];
		float sum = 0.0F;
		// Weights are computed and normalized exactly as in buildBlurFragmentShader. Calling both
		// with the same radius and sigma keeps the offsets here in step with the weights there.
		long count = 1L + blurRadius;
		for (int n = 0; n < count; n++) {
			double sigmaValue = sigma;
			double norm = 1.0 / Math.sqrt(Math.pow(sigmaValue, 2.0) * 6.28000020980835);
			weights[n] = (float) (Math.exp(-Math.pow(n, 2.0) / (Math.pow(sigmaValue, 2.0) * 2.0)) * norm);
			if (n == 0) {
				sum += weights[n];
			} else {
				sum = (float) (weights[n] * 2.0 + sum);
			}
		}
		for (int n = 0; n < count; n++) {
			weights[n] /= sum;
		}
		// Pair count and 7-pair cap match the fragment shader, e.g. radius 6 gives 3 pairs and 7
		// varyings.
		int offsets = (int) Math.min(blurRadius % 2L + blurRadius / 2L, 7L);
		float[] offsetValues = new float[offsets];
		for (int k = 0; k < offsets; k++) {
			int first = (k << 1) + 1;
			float firstWeight = weights[first];
			int second = (k << 1) + 2;
			float secondWeight = weights[second];
			// Each pair becomes one offset at the weighted mean of its two tap positions. Equal
			// weights on taps 1 and 2 would give 1.5; the Gaussian weight nearer the center is
			// larger, so the result sits closer to the lower tap.
			offsetValues[k] = (secondWeight * second + firstWeight * first) / (firstWeight + secondWeight);
		}
		String s = String.format(Locale.getDefault(),
				"attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float texelWidthOffset;\nuniform float texelHeightOffset;\nvarying vec2 blurCoordinates[%d];\nvoid main()\n{\ngl_Position = position;\nvec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n",
				Integer.valueOf((offsets << 1) + 1)) + "blurCoordinates[0] = inputTextureCoordinate.xy;\n";
		for (int k = 0; k < offsets; k++) {
			// Index 2k+1 gets the + side and 2k+2 the - side of pair k, the order in which the
			// fragment shader reads them.
			int base = k << 1;
			s = s + String.format(Locale.getDefault(),
					"blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\nblurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n",
					(long) (base + 1), offsetValues[k], (long) (base + 2), offsetValues[k]);
		}
		return s + "}";
	}

	/***
	 * 根据sigma计算模糊半径(偶数).
	 * @param sigma
	 * @return
	 */
	public static long computeBlurRadius(float sigma) {
		// Sigma is rounded to the nearest integer first, so values below 0.5 give radius 0, which
		// both shader builders reject with null. Example for sigma 2: sqrt(4 × 6.28...) = 5.012,
		// times 0.00390625 = 0.01958, log = -3.933, times -8 = 31.47, square root 5.61, floor 5.
		float rounded = Math.round(sigma);
		long radius;
		if (rounded >= 1.0F) {
			double value = rounded;
			double factor = Math.pow(value, 2.0) * -2.0;
			long raw = (long) Math.floor(Math.sqrt(Math.log(Math.sqrt(Math.pow(value, 2.0) * 6.28000020980835) * 0.00390625)
					* factor));
			// Adding raw % 2 bumps an odd radius up by one, so 5 becomes 6 while 4 stays 4.
			radius = raw % 2L + raw;
		} else {
			radius = 0L;
		}
		return radius;
	}

    public static String getFileExtension(String path) {
        // Returns everything after the last dot, or an empty string for a null or dotless path.
        // For example, "clip.MP4" gives "MP4", and "dir.v2/file" gives "v2/file".
        return (path == null) ? "" : (path.lastIndexOf('.') >= 0) ? path.substring(path.lastIndexOf('.') + 1) : "";
    }

    public static String extractExtension(String path) {
        // Same logic as getFileExtension; the isImageFile and isVideoFile helpers go through this
        // one.
        return (path == null) ? "" : (path.lastIndexOf('.') >= 0) ? path.substring(path.lastIndexOf('.') + 1) : "";
    }

    public static boolean isImageExtension(String ext) {
        // Case-insensitive, so "JPG" and "jpeg" both match; a null extension is false.
        return (ext != null) && ("jpg".equalsIgnoreCase(ext) || "JPEG".equalsIgnoreCase(ext) || "png".equalsIgnoreCase(ext) || "heic".equalsIgnoreCase(ext));
    }

    public static boolean isGifFile(String ext) {
	    // Takes an extension, as extractExtension returns, not a full path.
	    return (ext!=null)&&"gif".equalsIgnoreCase(ext) ;
    }

    public static boolean isImageFile(String path) {
        return isImageExtension(extractExtension(path));
    }

    public static boolean isVideoExtension(String ext) {
        return ext != null && ( "mp4".equalsIgnoreCase(ext) || "mov".equalsIgnoreCase(ext));
    }
    public static boolean isBo1Ready() {
        return LayerShader2.bo1() == 1;
    }

    public static boolean isVideoFile(String path) {
        String extension = extractExtension(path);
        return isVideoExtension(extension);
    }

    public static boolean isAudioExtension(String ext) {
        return ext != null && ("wav".equalsIgnoreCase(ext) || "mp3".equalsIgnoreCase(ext)|| "m4a".equalsIgnoreCase(ext)|| "aac".equalsIgnoreCase(ext));
    }
    public static boolean isEditLayerReady() {
        // Either native check returning exactly 1 is enough.
        return LayerShader2.buildEditLayer() == 1 || LayerShader2.bo1() == 1;
    }

    public static boolean isAexReadyFallback() {
        return LayerShader2.buildAexLayer() == 1;
    }
    public static boolean isAexReady() {
        return LayerShader2.buildAexLayer() == 1;
    }



    public static int alignTo16Ceil(int inx) {
        // Exact multiples of 16 pass through, and others round up. For 17: (int)(1.0625 + 1) = 2,
        // which shifted left by 4 gives 32.
        if (inx % 16 == 0) return inx;
        return (((int) (inx / 16.0f + 1.0f)) << 4);
    }

    /*****
     * 对齐4的像素
     */
    public static int alignTo4Ceil(int inx) {
        // Adding 3 before dividing rounds any remainder up, and the shift by 2 multiplies by 4: 5
        // gives 8, and 8 stays 8.
        return ((inx + 3) / 4) << 2;
    }
    public static int alignTo32(int x){
        // Values below 32 become 32, unlike alignTo16, which leaves small values as they are.
        // Larger values go to the nearest multiple with halves up: 47 gives 32, and 48 gives 64.
        if(x<32){
            return 32;
        }else{
            return ((x+16)/32)*32;
        }
    }

    public static int fix1936(int value) {
        // Only the exact value 1936 changes, to 1920. computeEditSize applies this after
        // alignTo16, which can produce 1936, e.g. from 1928.
        if (value == 1936) {
            return 1920;
        }
        return value;
    }

    public static boolean isHarmonyOs(){
	    try {
            // Looks up the class by reflection. A device without it throws ClassNotFoundException,
            // which is printed and reads as false, as does any other failure of the lookup or
            // call.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }
    }

    /***
     * 按比例缩放到短边maxW、长边maxH的范围, 结果16对齐.
     */
    private static FloatSize computeFitSize(float maxW,float maxH,  FloatSize inSize){

        // maxW bounds the short side and maxH the long side; a square maps to maxW by maxW.
        // Otherwise the long side goes to maxH when the shape is more elongated than maxH/maxW,
        // else the short side goes to maxW. The other side is scaled by the same factor and
        // rounded to the nearest multiple of 16, and smaller inputs are scaled up too.
        final float im_h=inSize.height;
        final float im_w=inSize.width;

        if(im_h/im_w==1.0f){
            return new FloatSize(maxW, maxW);
        }
        if(im_w>im_h){     //宽图
            // Example via fitTo480x848: 1920x1080 is wider than 848/480, so the width is 848. The
            // height is 1080/(1920/848) = 477.0, and dividing by 16 and adding 0.5 truncates to
            // 30, which gives 480.
            if(im_w/im_h > maxH/maxW){
                if(im_w>maxH){
                    return new FloatSize(maxH, ((int)(im_h/(im_w/maxH)/16f+0.5))<<4);
                }
                return new FloatSize(maxH, ((int)(maxH/im_w*im_h/16f+0.5))<<4);
            }
            if(im_h>maxW){
                return new FloatSize(((int)(im_w/(im_h/maxW)/16f+0.5))<<4, maxW);
            }
            return new FloatSize(((int)(maxW/im_h*im_w/16f+0.5))<<4, maxW);
        }
        //高图
        if(im_h/im_w > maxH/maxW){
            if(im_h>maxH){
                return new FloatSize(((int)(im_w/(im_h/maxH)/16f+0.5))<<4, maxH);
            }
            return new FloatSize(((int)(maxH/im_h*im_w/16f+0.5))<<4, maxH);
        }
        if(im_h>maxW){
            return new FloatSize(maxW, ((int)(im_h/(im_w/maxW)/16f+0.5))<<4);
        }
        return new FloatSize(maxW, ((int)(maxW/im_w*im_h/16f+0.5f))<<4);
    }

    /***
     * 按目标尺寸计算填充后的宽高, 结果保存在fillWidth/fillHeight.
     * @return 0: 填充后不小于目标面积; -1: 失败
     */
    private static int computeFillScale(double inWidth, double inHeight, double toMaxWidth, double toMaxHeight) {
        // Any zero side returns -1 before the fields are touched. The pinned side is chosen so the
        // result covers the target. When the input is relatively narrower than the target, the
        // width is pinned and the height grows past the target; otherwise the height is pinned.
        if (inWidth == 0 || inHeight == 0 || toMaxWidth == 0 || toMaxHeight == 0) {
            LSOLog.e("error. scale input is zero");
            return -1;
        }


        // Example: 1080x1920 into 1280x720 has 0.5625 < 1.78, so fillWidth is 1280 and fillHeight
        // is 1920 × (1280/1080) = 2275.6. The area exceeds the target's, so the result is 0.
        if (toMaxWidth > toMaxHeight) {
            if (inWidth / inHeight < toMaxWidth / toMaxHeight) {
                fillWidth = toMaxWidth;
                if (inWidth > toMaxWidth) {
                    fillHeight = inHeight / (inWidth / toMaxWidth);
                } else {
                    fillHeight = inHeight * (toMaxWidth / inWidth);
                }
            } else {
                fillHeight = toMaxHeight;
                if (inHeight > toMaxHeight) {
                    fillWidth = inWidth / (inHeight / toMaxHeight);
                } else {
                    fillWidth = inWidth * (toMaxHeight / inHeight);
                }
            }

        } else {
            if (!(inHeight / inWidth < toMaxHeight / toMaxWidth)) {
                fillWidth = toMaxWidth;
                if (inWidth > toMaxWidth) {
                    fillHeight = inHeight / (inWidth / toMaxWidth);
                } else {
                    fillHeight = inHeight * (toMaxWidth / inWidth);
                }
            } else {
                fillHeight = toMaxHeight;
                if (inHeight > toMaxHeight) {
                    fillWidth = inWidth / (inHeight / toMaxHeight);
                } else {
                    fillWidth = inWidth * (toMaxHeight / inHeight);
                }
            }
        }
        // Returns -1 when the filled area ends up below the target area; computeFillCrop then
        // falls back to the input size.
        if (fillWidth * fillHeight < toMaxWidth * toMaxHeight) {
            return -1;
        }
        return 0;
    }

    public static FloatSize fitTo480x848(FloatSize inSize){
        return computeFitSize(480,848,inSize);
    }


    public static FloatSize fitTo1088p(FloatSize inSize){
        // The computeFitSize scheme written out with a 1088 short side and a 1920 long side. For
        // example, 1280x720 is elongated past the cut-off, so the width is 1920 and the height is
        // 1920/1280 × 720 = 1080. That rounds to 1088, giving 1920x1088; smaller inputs are scaled
        // up as well.
        final float im_h=inSize.height;
        final float im_w=inSize.width;

        if(im_h/im_w==1.0f){
            return new FloatSize(1088.0f, 1088.0f);
        }
        if(im_w>im_h){
            if(im_w/im_h > 1.7647059f){
                if(im_w>1920.0f){
                    return new FloatSize(1920.0f, ((int)(im_h/(im_w/1920.0f)/16f+0.5))<<4);
                }
                return new FloatSize(1920.0f, ((int)(1920.0f/im_w*im_h/16f+0.5))<<4);
            }
            if(im_h>1088.0f){
                return new FloatSize(((int)(im_w/(im_h/1088.0f)/16f+0.5))<<4, 1088.0f);
            }
            return new FloatSize(((int)(1088.0f/im_h*im_w/16f+0.5))<<4, 1088.0f);
        }
        if(im_h/im_w > 1.7647059f){
            if(im_h>1920.0f){
                return new FloatSize(((int)(im_w/(im_h/1920.0f)/16f+0.5))<<4, 1920.0f);
            }
            return new FloatSize(((int)(1920.0f/im_h*im_w/16f+0.5))<<4, 1920.0f);
        }
        if(im_h>1088.0f){
            return new FloatSize(1088.0f, ((int)(im_h/(im_w/1088.0f)/16f+0.5))<<4);
        }
        return new FloatSize(1088.0f, ((int)(1088.0f/im_w*im_h/16f+0.5))<<4);
    }
    public static FloatSize fitTo360x480(FloatSize inSize){
       return computeFitSize( 360,480,inSize);
    }
    public static FloatSize fitTo544x960(FloatSize inSize){
        return computeFitSize( 544,960,inSize);
    }

    public static FloatSize fitTo720p(FloatSize inSize){
        // Same scheme with bounds 720 and 1280. For example, 1920x1080 gives a width of 1280 and a
        // height of 1080/(1920/1280) = 720, already a multiple of 16, so the result is 1280x720.
        final float im_h=inSize.height;
        final float im_w=inSize.width;

        if(im_h/im_w==1.0f){
            return new FloatSize(720, 720);
        }
        if(im_w>im_h){
            if(im_w/im_h > 1.7777777777777777){
                if(im_w>1280.0){
                    return new FloatSize(1280, ((int)(im_h/(im_w/1280.0f)/16f+0.5))<<4);
                }
                return new FloatSize(1280, ((int)(1280.0f/im_w*im_h/16f+0.5))<<4);
            }
            if(im_h>720.0f){
                return new FloatSize(((int)(im_w/(im_h/720.0f)/16f+0.5))<<4, 720);
            }
            return new FloatSize(((int)(720.0f/im_h*im_w/16f+0.5))<<4, 720);
        }
        if(im_h/im_w > 1.7777778f){
            if(im_h>1280.0){
                return new FloatSize(((int)(im_w/(im_h/1280.0f)/16f+0.5))<<4, 1280);
            }
            return new FloatSize(((int)(1280.0f/im_h*im_w/16f+0.5))<<4, 1280);
        }
        if(im_h>720.0f){
            return new FloatSize(720, ((int)(im_h/(im_w/720.0f)/16f+0.5))<<4);
        }
        return new FloatSize(720, ((int)(720.0f/im_w*im_h/16f+0.5))<<4);
    }

    public static FloatSize fitTo2160p(FloatSize inSize){
        // Same scheme with bounds 2160 and 3840. Both are multiples of 16, so a 3840x2160 input
        // comes back as 3840x2160.
        final float im_h=inSize.height;
        final float im_w=inSize.width;

        if(im_h/im_w==1.0f){
            return new FloatSize(2160.0f, 2160.0f);
        }
        if(im_w>im_h){
            if(im_w/im_h > 1.7777778f){
                if(im_w>3840.0f){
                    return new FloatSize(3840.0f, ((int)(im_h/(im_w/3840.0f)/16f+0.5))<<4);
                }
                return new FloatSize(3840.0f, ((int)(3840.0f/im_w*im_h/16f+0.5))<<4);
            }
            if(im_h>2160.0f){
                return new FloatSize(((int)(im_w/(im_h/2160.0f)/16f+0.5))<<4, 2160.0f);
            }
            return new FloatSize(((int)(2160.0f/im_h*im_w/16f+0.5))<<4, 2160.0f);
        }
        if(im_h/im_w > 1.7777778f){
            if(im_h>3840.0f){
                return new FloatSize(((int)(im_w/(im_h/3840.0f)/16f+0.5))<<4, 3840.0f);
            }
            return new FloatSize(((int)(3840.0f/im_h*im_w/16f+0.5))<<4, 3840.0f);
        }
        if(im_h>2160.0f){
            return new FloatSize(2160.0f, ((int)(im_h/(im_w/2160.0f)/16f+0.5))<<4);
        }
        return new FloatSize(2160.0f, ((int)(2160.0f/im_w*im_h/16f+0.5))<<4);
    }

	/***
	 * 放大源尺寸, 直到宽高都不小于目标尺寸.
	 * @param srcSize
	 * @param dstSize
	 * @return
	 */
	public static FloatSize scaleToCover(FloatSize srcSize, FloatSize dstSize) {
		float dstWidth = dstSize.width;
		float srcWidth = srcSize.width;
		// When both ratios are below 1 the smaller is taken, otherwise the larger, and 0.01 is
		// added. The loop then climbs in 0.01 steps until both sides reach the target. For
		// example, 1280x720 to 1920x1920 starts at 2.667 + 0.01, giving 3426x1927, which already
		// covers.
		float scaleX = dstWidth / srcWidth;
		float dstHeight = dstSize.height;
		float srcHeight = srcSize.height;
		float scaleY = dstHeight / srcHeight;
		float scale = (float) ((scaleY < 1.0 && scaleX < 1.0
				? (scaleY > scaleX ? scaleX : scaleY)
				: (scaleY > scaleX ? scaleY : scaleX)) + 0.01);
		float outWidth = srcWidth * scale;
		float outHeight = srcHeight * scale;
		int count = 0;
		// 每次放大0.01, 最多约100次
		while (outWidth < dstSize.width || outHeight < dstSize.height) {
			scale = (float) (scale + 0.01);
			outWidth = srcSize.width * scale;
			outHeight = srcSize.height * scale;
			if (count > 100) {
				break;
			}
			count++;
		}
		return new FloatSize(outWidth, outHeight);
	}

	/***
	 * 计算编辑时的输出尺寸, 16对齐.
	 * @param inWidth
	 * @param inHeight
	 */
	public static FloatSize computeEditSize(int inWidth, int inHeight) {
		FloatSize imageSize;
		int wantWidth = 1280;
		int wantHeight = 720;
		// Pixel count picks the target. At least 1920*1080 targets 1920x1080, or 1080x1920 when
		// the input is not wider than tall. At least 1280*720 targets 1280x720, and anything
		// smaller keeps its own size. For example, 2560x1440 targets 1920x1080 and fits to
		// 1920x1080, then alignTo16 turns 1080 into 1088, giving 1920x1088.
		int fileSize = inWidth * inHeight;

		if (inWidth > inHeight) {
			if (fileSize >= 1920 * 1080) {
				wantWidth = 1920;
				wantHeight = 1080;
			} else if (fileSize >= 1280 * 720) {
				wantWidth = 1280;
				wantHeight = 720;
			} else { //不改变.
				wantWidth = inWidth;
				wantHeight = inHeight;
			}
		} else {
			if (fileSize >= 1920 * 1080) {
				wantWidth = 1080;
				wantHeight = 1920;
			} else if (fileSize >= 1280 * 720) {
				wantWidth = 720;
				wantHeight = 1280;
			} else { //不改变.
				wantWidth = inWidth;
				wantHeight = inHeight;
			}
		}

		imageSize = fitSizeToBounds(inWidth, inHeight, wantWidth, wantHeight);
		int targetWidth = (int) imageSize.width;
		int targetHeight = (int) imageSize.height;

		//把输出图片的尺寸设置为16的倍数.
		targetWidth = alignTo16(targetWidth);
		targetHeight = alignTo16(targetHeight);

		targetWidth = fix1936(targetWidth);
		targetHeight = fix1936(targetHeight);
		return new FloatSize(targetWidth, targetHeight);
	}

	public static  FloatSize fitSizeToBounds(int inWidth, int inHeight, int toWidth, int toHeight) {
		// An exact match skips the arithmetic. Otherwise the result is the covering size from
		// computeFillCrop, or the input size when that fails.
		if (inWidth == toWidth && inHeight == toHeight) {
			return new FloatSize(toWidth, toHeight);
		}
		FloatSize size = computeFillCrop((double) inWidth, (double) inHeight,
	(double) toWidth, (double) toHeight);
		return size;
	}

	/***
	 * 按比例缩放,宽高比,使用FIT模式.
	 * 先按宽度变换,高小于宽的,按高变换.
	 */
	private static  FloatSize computeFillCrop(double inWidth, double inHeight, double widthTo,double hightTo) {
		// Clears the shared fields before computeFillScale writes them. The values are truncated
		// to int on the way out, e.g. 2275.6 becomes 2275.
		fillWidth = 0f;
		fillHeight = 0f;

		if (computeFillScale(inWidth, inHeight, widthTo, hightTo) == 0) {
			return new FloatSize((int) fillWidth, (int) fillHeight);
		} else {
			LSOLog.e(" FillCropSize error. 20200930");

			int height = (int) inHeight;
			int width = (int) inWidth;
			int targetHeight = height;
			int targetWidth = width;
			return new FloatSize(targetWidth, targetHeight);
		}
	}

	/**
	 * @param inWidth
	 * @param inHeight
	 * @param widthTo
	 * @param hightTo
	 * @return 采样后不超过目标面积时返回采样尺寸, 否则返回输入尺寸.
	 */
	public static FloatSize computeSampleSize(int inWidth, int inHeight, int widthTo,int hightTo) {
		double inW = inWidth;
		double inH = inHeight;
		double toW = widthTo;
		double toH = hightTo;

		sampleWidth = 0f;
		sampleHeight = 0f;

		// Mirror of computeFillScale with the opposite choice: the side is pinned so the result
		// fits inside the target. The result is kept only when its area is not above the target's;
		// zero sides or an oversized result give the input size. For example, 1920x1080 into
		// 640x640 pins the width at 640 and gives a height of 360, area 230,400 against 409,600.
		int outSize=-1;

		if (inW != 0 && inH != 0 && toW != 0 && toH != 0) {
			if (toW > toH) {
				if (inW / inH > toW / toH) {
					sampleWidth = toW;
					if (inW > toW) {
						sampleHeight = inH / (inW / toW);
					} else {
						sampleHeight = toW / inW * inH;
					}
				} else {
					sampleHeight = toH;
					if (!(inH > toH)) {
						sampleWidth = toH / inH * inW;
					} else {
						sampleWidth = inW / (inH / toH);
					}
				}
			} else if (!(inH / inW > toH / toW)) {
				sampleWidth = toW;
				if (inW > toW) {
					sampleHeight = inH / (inW / toW);
				} else {
					sampleHeight = toW / inW * inH;
				}
			} else {
				sampleHeight = toH;
				if (!(inH > toH)) {
					sampleWidth = toH / inH * inW;
				} else {
					sampleWidth = inW / (inH / toH);
				}
			}
			if (!(sampleWidth * sampleHeight > toW * toH)) {
				outSize=0;
			}
		}
		if(outSize==0){
			return new FloatSize((int)sampleWidth, (int)sampleHeight);
		}
		LSOLog.e(" video complete sample data error. 20200930 ");
		return new FloatSize((int)inW, (int)inH);
	}

    /**
     * 判断宽高比是否为2:1、19:9或20:9.
     * @param w
     * @param h
     * @return
     */
	public static boolean isStandardRatio(int w,int h){
        // The XOR swap puts the longer side in w without a temporary, so portrait and landscape
        // give the same answer.
        if(h>w){
            w=w^h;
            h=w^h;
            w=w^h;
        }
        // The ratio is compared by exact float equality. 2400x1080 gives 2.2222223 and 2280x1080
        // gives 2.1111112, both of which pass, while 2340x1080 does not.
        float wr=w/ (float)h;
        if(wr==2.2222223f || wr==2.1111112f || wr==2.0f){
            return true;
        }
        return false;
    }
   
   
   /***
    * 返回取消标志.
    * @return
    */
   public static boolean isFlagSet() {
		return cancelled.get();
	}

    /***
     * 用于本项目的取消操作.
     * @param cancelled
     */
	public static void setCancelled(boolean cancelled) {
		ScaleUtil.cancelled.set(cancelled);
	}

	/***
	 * 获取GIF文件的时长(微秒), 读取失败时返回1秒.
	 */
    public static long getMovieDuration(String path){
        InputStream inputStream = null;
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);

            // Reads available() bytes with a single read call and decodes them with
            // android.graphics.Movie. A missing file or other IOException, or an undecodable file,
            // returns 1,000,000.
            int len = inputStream.available();
            byte[] bytes = new byte[len];
            inputStream.read(bytes);

            Movie movie = Movie.decodeByteArray(bytes, 0, len);
            if (movie == null) {
                return 1000000L;
            }
            // Movie reports milliseconds, and multiplying by 1000 gives microseconds: a 2,500 ms
            // GIF returns 2,500,000, and one reporting 0 returns 0.
            return movie.duration() * 1000;
        } catch (IOException e) {
            e.printStackTrace();
            LSOLog.e(" get xx2 error. "+ e);
            return 1000000L;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

    public static void logVideoEditNotAuthorized() {
        LSOLog.e("video edit module authorization failed. license no this key word");
    }

	public static void logAdvanceNotAuthorized() {
		LSOLog.e("video edit advance module authorization failed.license no this key word");
	}

	public static void logAexNotAuthorized() {
		LSOLog.e("aex module authorization failed. license no this key word");
	}

	public static void logVLogNotAuthorized() {
		LSOLog.e("v log module authorization failed.license no this key word");
	}

	public static void sleepMs(int ms) {
		try {
			// An interrupt ends the sleep early and is only printed. The thread's interrupted
			// status stays cleared, since throwing InterruptedException clears it.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static int ensureMinValue(int value) {
		// Clamps from below: 5000 becomes 6114, and 8000 stays 8000.
		if (value >= 6114) {
			return value;
		}
		return 6114;
	}

    public static boolean hasEnoughMemory(int videoSize) {
	    // True only when RenderConfig.getAvailableMemory() minus videoSize is strictly above
	    // 1024*1024*1024 = 1,073,741,824.
	    long availableSize = 1024L * 1024L * 1024L;

	    long lastSize =    RenderConfig.getAvailableMemory()- videoSize;

	    return lastSize > availableSize;
    }
	public static boolean canOpenLayer(String path) {
		// A nonzero handle from LayerShader.fox1 gives true and is passed to LayerShader.fox3
		// before returning; zero gives false with no second call.
		long layerHandler = LayerShader.fox1(path);
		boolean result;
		if (layerHandler != 0) {
			result = true;
			LayerShader.fox3(layerHandler);
		} else {
			result = false;
		}
		return result;
	}


    public static boolean hasFreeMemory(int filesize,int wantSize){
        long availableSize = 1024L * 1024L * 1024L;
        // Like hasEnoughMemory, but both filesize and wantSize are subtracted before the
        // comparison with 1,073,741,824.
        long lastSize =    RenderConfig.getAvailableMemory()- filesize - wantSize;
        return lastSize > availableSize;
    }

    public static boolean isSameAspect(int w1, int h1, int w2, int h2) {
        // A height of zero or below returns false before any division. Ratios within 0.1 count as
        // the same: 1920x1080 (1.778) matches 1280x720, but not 1440x1080 (1.333).
        if (h1 > 0 && h2 > 0) {
            float r1 = (float)w1 / (float)h1;
            float r2 = (float)w2 / (float)h2;
            return absFloat(r1 - r2) < 0.1f;
        }
        return false;
    }

    public static float absFloat(float value) {
            // Clearing the IEEE 754 sign bit turns -0.0 into 0.0 and leaves a NaN as a NaN.
            return Float.intBitsToFloat(Float.floatToRawIntBits(value)&0x7FFFFFFF);

    }


}
