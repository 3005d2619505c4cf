/*
 * Wraps one CompositionModel, which may be null, and reports its frame rate and frame count,
 * falling back to 15 fps and 1 frame when there is no model.
 */
package ae.calvolor;

import com.lansosdk.box.LSOLog;

public class CompositionHolder {
    public CompositionModel composition;
    public CompositionHolder(CompositionModel composition){
        this.composition=composition;
    }
    public float getFrameRate(){
        if(composition!=null){
            return composition.getFrameRate();
        }
        return 15.0f;
    }
    public int getFrameCount(){
        if(composition!=null){
            return composition.getFrameCount();
        }
       return 1;
    }
    @Override
    public String toString() {
      return super.toString();
    }

    // Logs the first image larger than 1200x1920; the result is always false.
    public boolean checkImageSizes(){

        // The limit 2,304,000 is 1200 × 1920, so a 1500×1600 image (2,400,000) is logged. images
        // must be non-null whenever a model is present, or size() throws.
        if(composition!=null && composition.images.size()>0){
            for(TimedImage image:composition.images){
                if( (image.sourceHeight*image.sourceWidth) >2304000 ){
                    LSOLog.e("AE Export Image is Exceeding the maximum value;  max is 1200x1920.(AE模板中的图片宽高太大,被限制了.最大是1200x1920) image_id:"+image.imageId+"; size "+image.width+" x "+image.height);
                    return false;
                }

            }
        }
        return false;

    }

}
