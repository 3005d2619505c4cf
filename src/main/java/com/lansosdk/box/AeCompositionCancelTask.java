/*
 * Runs the static AECompositionRunnable methods a and b, in that order, then logs the cancel.
 */
package com.lansosdk.box;

final class AeCompositionCancelTask implements Runnable{
	
    public AeCompositionCancelTask(){
        super();
    }

    @Override
    public final void run(){
        AECompositionRunnable.a();
        AECompositionRunnable.b();
        LSOLog.d("AeCompositionRunnable canceled ...");
    }

}
