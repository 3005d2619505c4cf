package n8;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/** A worker thread with its handler: each message whose obj is a Runnable is run on the thread. */
public class ImageThread {

    public final HandlerThread thread;
    public final Handler handler;

    public ImageThread() {
        this("ImageThread");
    }

    public ImageThread(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof Runnable) {
                    ((Runnable) msg.obj).run();
                }
            }
        };
    }

    public void post(Runnable work) {
        Message message = handler.obtainMessage();
        message.obj = work;
        message.sendToTarget();
    }
}
