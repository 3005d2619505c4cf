/*
 * Runnable that prepares and then starts the composition of the wrapped AECompositionRunnable, in
 * that order, on whatever thread runs it.
 */
package com.lansosdk.box;

final class AECompositionTask implements Runnable{

   private AECompositionRunnable task;
   public AECompositionTask(AECompositionRunnable task){
       super();
       this.task = task;
   }
    @Override
    public void run() {
      AECompositionRunnable.prepareComposition(task);
      AECompositionRunnable.startComposition(task);
    }
   
}
