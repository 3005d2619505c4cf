/*
 * Receives the holders produced by a type-0 CompositionLoadTask, in onPostExecute.
 */
package ae.calvolor;

public interface OnCompositionsLoadedListener {
  void onCompositionsLoaded(CompositionHolder[] videoPath);
}
