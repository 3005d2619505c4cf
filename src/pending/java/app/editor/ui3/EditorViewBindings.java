/*
 * Extends the view holder with four more constructors that reuse the same eleven slots for
 * non-view state, and with methods that each work on particular kinds. Kinds 6 and 7 are built
 * from a transform model: each transform property gets one animation, and root gets a Matrix that
 * the matrix methods reset and return. Kind 4 sets up a numbered request queue and a fixed pool of
 * four worker threads that startDispatchers starts. Kind 5 wires a chain of providers from a
 * component. A method must be called only on the kinds whose slot types it casts to.
 */
package app.editor.ui3;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;

import animator.AnimationListener;
import animator.KeyframeAnimation;
import animatorlayer.AnimatorLayer;
import animatormodel.TransformModel;
import animatormodel.ValueModel;
import animatorvalue.ScaleXY;
import com.fenvaro.videoeditor.widget.view.range.RangeView;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.NestedLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackView;
import com.google.android.gms.internal.ads.c3_2;
import com.google.android.gms.internal.ads.d3_2;
import com.google.android.gms.internal.ads.e90;
import com.google.android.gms.internal.ads.fm0;
import com.google.android.gms.internal.ads.fy1;
import com.google.android.gms.internal.ads.hy1;
import com.google.android.gms.internal.ads.i3_2;
import com.google.android.gms.internal.ads.j3_2;
import com.google.android.gms.internal.ads.k81;
import com.google.android.gms.internal.ads.k91;
import com.google.android.gms.internal.ads.py1;
import com.google.android.gms.internal.ads.ua0;
import com.google.android.gms.internal.ads.up0;
import com.google.android.gms.internal.ads.v51;
import com.google.android.gms.internal.ads.va0;
import com.google.android.gms.internal.ads.x2_2;
import com.google.android.gms.internal.ads.x61;
import com.google.android.gms.internal.ads.x81;
import com.google.android.gms.internal.ads.y2_2;
import com.google.android.gms.internal.ads.y61;
import com.google.android.gms.internal.ads.zzcjf;
import com.lansosdk.videoeditor.LSOEditPlayer;
import motion.MotionAnimation;
import motion.MotionListener;
import motionlayer.MotionLayer;
import motionmodel.MotionTransformModel;
import motionmodel.MotionValueModel;
import motionvalue.MotionScale;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class EditorViewBindings {
    /**
     * Kinds 0 to 3 store the ConstraintLayout here, kind 4 an AtomicInteger that numbers requests,
     * kind 5 the ua0 component, and kinds 6 and 7 one Matrix that the matrix methods reset and
     * return.
     */
    public final Object root;
    /**
     * Kind 4 keeps the set of enqueued requests here, and enqueue locks on it; kind 5 points back
     * to this instance; kinds 6 and 7 hold the pivot animation.
     */
    public final Object pivot;
    /**
     * Kind 4: the queue enqueue adds to, handed to the y2_2 thread as its first queue. Kind 5: the
     * hy1 built from the context, fed to every provider in the chain except v51. Kinds 6 and 7:
     * the translation animation.
     */
    public final Object translation;
    /**
     * Kind 4: the second queue, shared by the y2_2 thread and all four d3_2 workers. Kind 5: the
     * hy1 built from the string. Kinds 6 and 7: the scale animation, whose value is read as
     * ScaleXY or MotionScale.
     */
    public final Object scale;
    /**
     * Kind 4: the x2_2 passed to every dispatcher thread. Kind 5: the y61 provider. Kinds 6 and 7:
     * the rotation animation, whose value is read as a Float in degrees.
     */
    public final Object rotation;
    /**
     * These three are not final because the model constructors assign them only when hasExtras is
     * set, and startDispatchers replaces extraThree each time it runs; a final field would have to
     * be assigned exactly once on every path.
     */
    public Object extraOne;
    /**
     * For kind 4, extraOne holds the c3_2 given to each worker, extraTwo holds the four-slot
     * worker array, and extraThree holds the running y2_2 thread, which is null until
     * startDispatchers first runs.
     */
    public Object extraTwo;
    public Object extraThree;
    /**
     * Kind 4: an ArrayList created empty. Kind 5: the x61 provider the third up0 factory is built
     * on. Kinds 6 and 7: the alpha animation.
     */
    public final Object alpha;
    /**
     * Kind 4: the list notifyListeners walks while holding its lock. Kind 5: the cached third up0
     * factory that fm0 builds on. Kinds 6 and 7: an optional animation, null when the model's
     * value is null.
     */
    public final Object extraFour;
    /**
     * Kind 4: the va0 built on a main-looper Handler and given to every dispatcher thread. Kind 5:
     * the cached fm0 at the end of the chain. Kinds 6 and 7: another optional animation.
     */
    public final Object extraFive;
    // Selects which role the shared fields play for this instance.
    public final int kind;

    /**
     * Kind 3: image views fill the six slots after root, and the track widgets take extraThree,
     * alpha, extraFour and extraFive.
     */
    public EditorViewBindings(ConstraintLayout root, AppCompatImageView pivot, AppCompatImageView translation, AppCompatImageView scale, AppCompatImageView rotation, AppCompatImageView extraOne, AppCompatImageView extraTwo, NestedLayout extraThree, TrackLayout alpha, TimeLineSeekBar extraFour, TrackView extraFive) {
        this.root = root;
        this.pivot = pivot;
        this.translation = translation;
        this.scale = scale;
        this.rotation = rotation;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.kind = 3;
    }

    /**
     * Kind 0: scale holds a RangeView and rotation a seek bar, and the remaining six slots hold
     * text views.
     */
    public EditorViewBindings(ConstraintLayout root, AppCompatImageView pivot, AppCompatImageView translation, RangeView scale, AppCompatSeekBar rotation, AppCompatTextView extraOne, AppCompatTextView extraTwo, AppCompatTextView extraThree, AppCompatTextView alpha, AppCompatTextView extraFour, AppCompatTextView extraFive) {
        this.root = root;
        this.pivot = pivot;
        this.translation = translation;
        this.scale = scale;
        this.rotation = rotation;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.kind = 0;
    }

    /**
     * Kind 1: the image buttons passed fourth to sixth land in scale, extraThree and alpha, and
     * the seek bar passed seventh lands in rotation.
     */
    public EditorViewBindings(ConstraintLayout root, LSOEditPlayer pivot, Guideline translation, AppCompatImageButton scale, AppCompatImageButton extraThree, AppCompatImageButton alpha, AppCompatSeekBar rotation, Toolbar extraFour, AppCompatTextView extraOne, AppCompatTextView extraTwo, View extraFive) {
        this.root = root;
        this.pivot = pivot;
        this.translation = translation;
        this.scale = scale;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.rotation = rotation;
        this.extraFour = extraFour;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraFive = extraFive;
        this.kind = 1;
    }

    /**
     * Kind 2: the first argument after root is the button for scale, and the last is the text view
     * for extraOne.
     */
    public EditorViewBindings(ConstraintLayout root, AppCompatButton scale, Guideline rotation, AppCompatImageButton extraTwo, AppCompatImageView pivot, AppCompatImageView translation, AppCompatImageView extraThree, FrameLayout alpha, ConstraintLayout extraFour, ContentLoadingProgressBar extraFive, AppCompatTextView extraOne) {
        this.root = root;
        this.scale = scale;
        this.rotation = rotation;
        this.extraTwo = extraTwo;
        this.pivot = pivot;
        this.translation = translation;
        this.extraThree = extraThree;
        this.alpha = alpha;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.extraOne = extraOne;
        this.kind = 2;
    }

    /**
     * Pushes one progress value into every animation held. Kind 6 reads the slots as
     * KeyframeAnimation and every other kind as MotionAnimation, so it is meant for kinds 6 and 7
     * only. The five required slots are set without checks, and each of the five extras is skipped
     * when null, as the model constructors leave it when the model lacks it.
     */
    public void applyProgress(float progress) {
        switch (kind) {
            case 6: {
                ((KeyframeAnimation) this.pivot).setProgress(progress);
                ((KeyframeAnimation) this.translation).setProgress(progress);
                ((KeyframeAnimation) this.scale).setProgress(progress);
                ((KeyframeAnimation) this.rotation).setProgress(progress);
                ((KeyframeAnimation) this.alpha).setProgress(progress);
                // A null cast to KeyframeAnimation does not throw, so the null check after the
                // cast is enough.
                KeyframeAnimation extraOneAnimation = (KeyframeAnimation) this.extraOne;
                if (extraOneAnimation != null) {
                    extraOneAnimation.setProgress(progress);
                }
                KeyframeAnimation extraTwoAnimation = (KeyframeAnimation) this.extraTwo;
                if (extraTwoAnimation != null) {
                    extraTwoAnimation.setProgress(progress);
                }
                KeyframeAnimation extraThreeAnimation = (KeyframeAnimation) this.extraThree;
                if (extraThreeAnimation != null) {
                    extraThreeAnimation.setProgress(progress);
                }
                KeyframeAnimation extraFourAnimation = (KeyframeAnimation) this.extraFour;
                if (extraFourAnimation != null) {
                    extraFourAnimation.setProgress(progress);
                }
                KeyframeAnimation extraFiveAnimation = (KeyframeAnimation) this.extraFive;
                if (extraFiveAnimation != null) {
                    extraFiveAnimation.setProgress(progress);
                    return;
                }
                return;
            }
            default: {
                // Kind 7 path, in the same order as above, with the slots read as MotionAnimation.
                MotionAnimation pivotAnimation = (MotionAnimation) this.pivot;
                pivotAnimation.setProgress(progress);
                MotionAnimation translationAnimation = (MotionAnimation) this.translation;
                translationAnimation.setProgress(progress);
                MotionAnimation scaleAnimation = (MotionAnimation) this.scale;
                scaleAnimation.setProgress(progress);
                MotionAnimation rotationAnimation = (MotionAnimation) this.rotation;
                rotationAnimation.setProgress(progress);
                MotionAnimation alphaAnimation = (MotionAnimation) this.alpha;
                alphaAnimation.setProgress(progress);
                MotionAnimation extraOneAnimation = (MotionAnimation) this.extraOne;
                if (extraOneAnimation != null) {
                    extraOneAnimation.setProgress(progress);
                }
                MotionAnimation extraTwoAnimation = (MotionAnimation) this.extraTwo;
                if (extraTwoAnimation != null) {
                    extraTwoAnimation.setProgress(progress);
                }
                MotionAnimation extraThreeAnimation = (MotionAnimation) this.extraThree;
                if (extraThreeAnimation != null) {
                    extraThreeAnimation.setProgress(progress);
                }
                MotionAnimation extraFourAnimation = (MotionAnimation) this.extraFour;
                if (extraFourAnimation != null) {
                    extraFourAnimation.setProgress(progress);
                }
                MotionAnimation extraFiveAnimation = (MotionAnimation) this.extraFive;
                if (extraFiveAnimation != null) {
                    extraFiveAnimation.setProgress(progress);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Adds this instance's keyframe animations to the layer's animations, so it assumes kind 6.
     * The order is pivot, translation, scale, rotation, the first three extras, alpha, then the
     * last two extras. Null extras are left out, so a model without any extras adds five
     * animations and one with every value adds ten.
     */
    public void addTargetsTo(AnimatorLayer layer) {
        KeyframeAnimation pivotAnimation = (KeyframeAnimation) this.pivot;
        layer.animations.add(pivotAnimation);
        KeyframeAnimation translationAnimation = (KeyframeAnimation) this.translation;
        layer.animations.add(translationAnimation);
        KeyframeAnimation scaleAnimation = (KeyframeAnimation) this.scale;
        layer.animations.add(scaleAnimation);
        KeyframeAnimation rotationAnimation = (KeyframeAnimation) this.rotation;
        layer.animations.add(rotationAnimation);
        KeyframeAnimation extraOneAnimation = (KeyframeAnimation) this.extraOne;
        if (extraOneAnimation != null) {
            layer.animations.add(extraOneAnimation);
        }
        KeyframeAnimation extraTwoAnimation = (KeyframeAnimation) this.extraTwo;
        if (extraTwoAnimation != null) {
            layer.animations.add(extraTwoAnimation);
        }
        KeyframeAnimation extraThreeAnimation = (KeyframeAnimation) this.extraThree;
        if (extraThreeAnimation != null) {
            layer.animations.add(extraThreeAnimation);
        }
        KeyframeAnimation alphaAnimation = (KeyframeAnimation) this.alpha;
        layer.animations.add(alphaAnimation);
        KeyframeAnimation extraFourAnimation = (KeyframeAnimation) this.extraFour;
        if (extraFourAnimation != null) {
            layer.animations.add(extraFourAnimation);
        }
        KeyframeAnimation extraFiveAnimation = (KeyframeAnimation) this.extraFive;
        if (extraFiveAnimation != null) {
            layer.animations.add(extraFiveAnimation);
        }
    }

    /**
     * Attaches one listener to each keyframe animation held (kind 6), skipping null extras; the
     * five required slots are not checked for null.
     */
    public void addListener(AnimationListener listener) {
        KeyframeAnimation pivotAnimation = (KeyframeAnimation) this.pivot;
        pivotAnimation.listeners.add(listener);
        KeyframeAnimation translationAnimation = (KeyframeAnimation) this.translation;
        translationAnimation.listeners.add(listener);
        KeyframeAnimation scaleAnimation = (KeyframeAnimation) this.scale;
        scaleAnimation.listeners.add(listener);
        KeyframeAnimation rotationAnimation = (KeyframeAnimation) this.rotation;
        rotationAnimation.listeners.add(listener);
        KeyframeAnimation alphaAnimation = (KeyframeAnimation) this.alpha;
        alphaAnimation.listeners.add(listener);
        KeyframeAnimation extraOneAnimation = (KeyframeAnimation) this.extraOne;
        if (extraOneAnimation != null) {
            extraOneAnimation.listeners.add(listener);
        }
        KeyframeAnimation extraTwoAnimation = (KeyframeAnimation) this.extraTwo;
        if (extraTwoAnimation != null) {
            extraTwoAnimation.listeners.add(listener);
        }
        KeyframeAnimation extraThreeAnimation = (KeyframeAnimation) this.extraThree;
        if (extraThreeAnimation != null) {
            extraThreeAnimation.listeners.add(listener);
        }
        KeyframeAnimation extraFourAnimation = (KeyframeAnimation) this.extraFour;
        if (extraFourAnimation != null) {
            extraFourAnimation.listeners.add(listener);
        }
        KeyframeAnimation extraFiveAnimation = (KeyframeAnimation) this.extraFive;
        if (extraFiveAnimation != null) {
            extraFiveAnimation.listeners.add(listener);
        }
    }

    /**
     * Each branch casts root to ConstraintLayout, which fits kinds 0 to 3; kinds 4 to 7 keep other
     * objects in root: a counter, the component or a Matrix.
     */
    public ConstraintLayout getRoot() {
        switch (kind) {
            case 0:
                return (ConstraintLayout)this.root;
            case 1:
                return (ConstraintLayout)this.root;
            case 2:
                return (ConstraintLayout)this.root;
            default :
                return (ConstraintLayout)this.root;
        }
    }

    /**
     * Kind 7 counterpart of addTargetsTo, with the same order and null skipping, reading
     * MotionAnimation slots and adding them to a MotionLayer.
     */
    public void addTargetsToSecond(MotionLayer layer) {
        MotionAnimation pivotAnimation = (MotionAnimation) this.pivot;
        layer.animations.add(pivotAnimation);
        MotionAnimation translationAnimation = (MotionAnimation) this.translation;
        layer.animations.add(translationAnimation);
        MotionAnimation scaleAnimation = (MotionAnimation) this.scale;
        layer.animations.add(scaleAnimation);
        MotionAnimation rotationAnimation = (MotionAnimation) this.rotation;
        layer.animations.add(rotationAnimation);
        MotionAnimation extraOneAnimation = (MotionAnimation) this.extraOne;
        if (extraOneAnimation != null) {
            layer.animations.add(extraOneAnimation);
        }
        MotionAnimation extraTwoAnimation = (MotionAnimation) this.extraTwo;
        if (extraTwoAnimation != null) {
            layer.animations.add(extraTwoAnimation);
        }
        MotionAnimation extraThreeAnimation = (MotionAnimation) this.extraThree;
        if (extraThreeAnimation != null) {
            layer.animations.add(extraThreeAnimation);
        }
        MotionAnimation alphaAnimation = (MotionAnimation) this.alpha;
        layer.animations.add(alphaAnimation);
        MotionAnimation extraFourAnimation = (MotionAnimation) this.extraFour;
        if (extraFourAnimation != null) {
            layer.animations.add(extraFourAnimation);
        }
        MotionAnimation extraFiveAnimation = (MotionAnimation) this.extraFive;
        if (extraFiveAnimation != null) {
            layer.animations.add(extraFiveAnimation);
        }
    }

    /**
     * Kind 7 counterpart of addListener, attaching a MotionListener to each non-null motion
     * animation.
     */
    public void addSecondListener(MotionListener listener) {
        MotionAnimation pivotAnimation = (MotionAnimation) this.pivot;
        pivotAnimation.listeners.add(listener);
        MotionAnimation translationAnimation = (MotionAnimation) this.translation;
        translationAnimation.listeners.add(listener);
        MotionAnimation scaleAnimation = (MotionAnimation) this.scale;
        scaleAnimation.listeners.add(listener);
        MotionAnimation rotationAnimation = (MotionAnimation) this.rotation;
        rotationAnimation.listeners.add(listener);
        MotionAnimation alphaAnimation = (MotionAnimation) this.alpha;
        alphaAnimation.listeners.add(listener);
        MotionAnimation extraOneAnimation = (MotionAnimation) this.extraOne;
        if (extraOneAnimation != null) {
            extraOneAnimation.listeners.add(listener);
        }
        MotionAnimation extraTwoAnimation = (MotionAnimation) this.extraTwo;
        if (extraTwoAnimation != null) {
            extraTwoAnimation.listeners.add(listener);
        }
        MotionAnimation extraThreeAnimation = (MotionAnimation) this.extraThree;
        if (extraThreeAnimation != null) {
            extraThreeAnimation.listeners.add(listener);
        }
        MotionAnimation extraFourAnimation = (MotionAnimation) this.extraFour;
        if (extraFourAnimation != null) {
            extraFourAnimation.listeners.add(listener);
        }
        MotionAnimation extraFiveAnimation = (MotionAnimation) this.extraFive;
        if (extraFiveAnimation != null) {
            extraFiveAnimation.listeners.add(listener);
        }
    }

    /**
     * Kind 7: builds one animation per property of the motion model and a fresh Matrix for the
     * matrix methods. pivot, translation, scale, rotation and alpha are read on the model without
     * checks, so the model must have them. extraFour and extraFive are null exactly when the
     * model's own value is null.
     */
    public EditorViewBindings(MotionTransformModel model) {
        this.root = new Matrix();
        this.pivot = model.pivot.createAnimation();
        this.translation = model.translation.createAnimation();
        this.scale = model.scale.createAnimation();
        this.rotation = model.rotation.createAnimation();
        // When hasExtras is false, all three extras stay null, which every method that reads them
        // tolerates; when it is true, all three model values must be present.
        if (model.hasExtras) {
            this.extraOne = model.extraOne.createAnimation();
            this.extraTwo = model.extraTwo.createAnimation();
            this.extraThree = model.extraThree.createAnimation();
        }
        this.alpha = model.alpha.createAnimation();
        MotionValueModel extraFourValue = model.extraFour;
        this.extraFour = extraFourValue != null ? extraFourValue.createAnimation() : null;
        MotionValueModel extraFiveValue = model.extraFive;
        this.extraFive = extraFiveValue != null ? extraFiveValue.createAnimation() : null;
        this.kind = 7;
    }

    /**
     * Kind 6: same construction as the motion constructor, from a TransformModel whose animations
     * the kind 6 methods read as KeyframeAnimation.
     */
    public EditorViewBindings(TransformModel model) {
        this.root = new Matrix();
        this.pivot = model.pivot.createAnimation();
        this.translation = model.translation.createAnimation();
        this.scale = model.scale.createAnimation();
        this.rotation = model.rotation.createAnimation();
        if (model.hasExtras) {
            this.extraOne = model.extraOne.createAnimation();
            this.extraTwo = model.extraTwo.createAnimation();
            this.extraThree = model.extraThree.createAnimation();
        }
        this.alpha = model.alpha.createAnimation();
        ValueModel extraFourValue = model.extraFour;
        this.extraFour = extraFourValue != null ? extraFourValue.createAnimation() : null;
        ValueModel extraFiveValue = model.extraFive;
        this.extraFive = extraFiveValue != null ? extraFiveValue.createAnimation() : null;
        this.kind = 6;
    }

    /**
     * Builds a matrix for part of the current transform. Translation and rotation grow linearly
     * with progress and scale grows geometrically, so progress 0 gives the identity and 1 the full
     * transform. For example, translation (100, 0), scale 4 and rotation 90 at progress 0.5 give a
     * shift of (50, 0), a scale of 2 from pow(4, 0.5) and 45 degrees.
     */
    public Matrix computeMatrix(float progress) {
        Object object = null;
        // Kind 6 reads keyframe values with a ScaleXY scale, and any other kind reads motion
        // values with a MotionScale.
        switch (kind) {
            case 6: {
                PointF translationPoint = (PointF)((KeyframeAnimation)this.translation).getValue();
                PointF pivotPoint = (PointF)((KeyframeAnimation)this.pivot).getValue();
                ScaleXY scaleValue = (ScaleXY)((KeyframeAnimation)this.scale).getValue();
                float floatValue = ((Float)((KeyframeAnimation)this.rotation).getValue()).floatValue();
                ((Matrix)this.root).reset();
                ((Matrix)this.root).preTranslate(translationPoint.x * progress, translationPoint.y * progress);
                ((Matrix)this.root).preScale((float)Math.pow(scaleValue.scaleX, progress), (float)Math.pow(scaleValue.scaleY, progress));
                ((Matrix)this.root).preRotate(floatValue * progress, pivotPoint.x, pivotPoint.y);
                // The pre calls compose as translate × scale × rotate, so a point is rotated about
                // the pivot first, then scaled about the origin, then shifted. The same root
                // Matrix is returned, so the next call overwrites it.
                object = this.root;
                break;
            }
            default : {
                PointF translationPoint = (PointF)((MotionAnimation)this.translation).getValue();
                PointF pivotPoint = (PointF)((MotionAnimation)this.pivot).getValue();
                MotionScale scaleValue = (MotionScale)((MotionAnimation)this.scale).getValue();
                float floatValue = ((Float)((MotionAnimation)this.rotation).getValue()).floatValue();
                ((Matrix)this.root).reset();
                ((Matrix)this.root).preTranslate(translationPoint.x * progress, translationPoint.y * progress);
                ((Matrix)this.root).preScale((float)Math.pow(scaleValue.scaleX, progress), (float)Math.pow(scaleValue.scaleY, progress));
                ((Matrix)this.root).preRotate(floatValue * progress, pivotPoint.x, pivotPoint.y);
                // Same composition as the kind 6 path, using the motion animations' values.
                object = this.root;
                break;
            }
        }
        return (Matrix)object;
    }

    /**
     * Builds the full kind 6 transform from the current values, without progress. The pre calls
     * compose as translate × rotate × scale × shift by minus the pivot, so a point is first moved
     * to put the pivot at the origin, then scaled, rotated about the origin and translated. With
     * translation (10, 20), no rotation, scale 2 and pivot (5, 5), the point (6, 5) becomes (1,
     * 0), then (2, 0), then (12, 20).
     */
    public Matrix computeInitialMatrix() {
        ((Matrix)this.root).reset();
        PointF pointF = (PointF)((KeyframeAnimation)this.translation).getValue();
        // Each step is skipped when it would be an identity (zero translation, zero rotation, unit
        // scale, zero pivot), which leaves the result the same as applying it.
        if (pointF.x != 0.0F || pointF.y != 0.0F) {
            ((Matrix)this.root).preTranslate(pointF.x, pointF.y);
        }
        float floatValue = ((Float)((KeyframeAnimation)this.rotation).getValue()).floatValue();
        if (floatValue != 0.0F) {
            ((Matrix)this.root).preRotate(floatValue);
        }
        ScaleXY scaleValue = (ScaleXY)((KeyframeAnimation)this.scale).getValue();
        if (scaleValue.scaleX != 1.0F || scaleValue.scaleY != 1.0F) {
            ((Matrix)this.root).preScale(scaleValue.scaleX, scaleValue.scaleY);
        }
        PointF pivotPoint = (PointF)((KeyframeAnimation)this.pivot).getValue();
        if (pivotPoint.x != 0.0F || pivotPoint.y != 0.0F) {
            ((Matrix)this.root).preTranslate(-pivotPoint.x, -pivotPoint.y);
        }
        // Returns the shared root Matrix itself, which the other matrix methods also reset, so
        // copy it before calling any of them again.
        return (Matrix)this.root;
    }

    /**
     * Kind 7 counterpart of computeInitialMatrix, with the same step order and identity skipping,
     * reading MotionAnimation values and a MotionScale.
     */
    public Matrix computeBaseMatrix() {
        ((Matrix)this.root).reset();
        PointF pointF = (PointF)((MotionAnimation)this.translation).getValue();
        if (pointF.x != 0.0F || pointF.y != 0.0F) {
            ((Matrix)this.root).preTranslate(pointF.x, pointF.y);
        }
        float floatValue = ((Float)((MotionAnimation)this.rotation).getValue()).floatValue();
        if (floatValue != 0.0F) {
            ((Matrix)this.root).preRotate(floatValue);
        }
        MotionScale scaleValue = (MotionScale)((MotionAnimation)this.scale).getValue();
        if (scaleValue.scaleX != 1.0F || scaleValue.scaleY != 1.0F) {
            ((Matrix)this.root).preScale(scaleValue.scaleX, scaleValue.scaleY);
        }
        PointF pivotPoint = (PointF)((MotionAnimation)this.pivot).getValue();
        if (pivotPoint.x != 0.0F || pivotPoint.y != 0.0F) {
            ((Matrix)this.root).preTranslate(-pivotPoint.x, -pivotPoint.y);
        }
        return (Matrix)this.root;
    }

    /**
     * Kind 4: sets up the queue state without starting any thread. The worker array starts with
     * four empty slots, and extraThree stays null until startDispatchers fills both.
     */
    public EditorViewBindings(x2_2 cache, c3_2 network, int threadCount) {
        this.kind = 4;
        // The delivery object gets a Handler bound to the main looper, whatever thread runs this
        // constructor.
        va0 delivery = new va0(new Handler(Looper.getMainLooper()));
        // Starts at 0, so the first request enqueue numbers gets 1.
        this.root = new AtomicInteger();
        this.pivot = new HashSet();
        this.translation = new PriorityBlockingQueue();
        this.scale = new PriorityBlockingQueue();
        this.alpha = new ArrayList();
        this.extraFour = new ArrayList();
        this.rotation = cache;
        this.extraOne = network;
        // Four slots, matching the fixed bound of 4 in both loops of startDispatchers.
        this.extraTwo = new d3_2[4];
        this.extraFive = delivery;
    }

    /**
     * Kind 5: wraps the context and the string as providers and builds a chain of factories from
     * them and from the component's providers. Each step reads slots assigned by earlier steps, so
     * the order of assignments must be kept.
     */
    public EditorViewBindings(ua0 component, Context context, String string) {
        this.kind = 5;
        this.pivot = this;
        this.root = component;
        // A null context or string fails here with NullPointerException carrying the given
        // message, before any provider is built.
        Objects.requireNonNull(context, "instance cannot be null");
        this.translation = new hy1<>(context);
        Objects.requireNonNull(string, "instance cannot be null");
        this.scale = new hy1<>(string);
        py1<x81> primaryProvider = component.v0;
        py1<k91> secondaryProvider = component.w0;
        // y61 combines the context provider with the component's v0 and w0, and the same pair is
        // read again for x61 further down.
        this.rotation = new y61((py1) this.translation, primaryProvider, secondaryProvider);
        v51 mappedProvider = new v51(primaryProvider, 0);
        // Reads the shared marker of fy1; the value itself is not used.
        Object initMarker = fy1.c;
        py1 cachedMapped;
        // Each new factory is wrapped in fy1 unless it already is one, so no provider is wrapped
        // twice; the same check repeats for each cached slot below.
        if ((Object) mappedProvider instanceof fy1) {
            cachedMapped = mappedProvider;
        } else {
            cachedMapped = new fy1<>(mappedProvider);
        }
        // This cached provider is passed to all three up0 factories and to fm0.
        this.extraOne = cachedMapped;
        py1<Executor> executorProvider = component.q;
        py1<e90> sharedProvider = component.P;
        py1 defaultProvider = k81.a;
        // First factory: built on the context provider, y61 and the cached mapped provider. Its
        // cached form is stored in extraTwo and reused by the second factory.
        up0 firstFactory = new up0((py1) this.translation, executorProvider, sharedProvider, (py1) this.rotation, cachedMapped, defaultProvider, 6);
        py1 cachedFirst;
        if ((Object) firstFactory instanceof fy1) {
            cachedFirst = firstFactory;
        } else {
            cachedFirst = new fy1<>(firstFactory);
        }
        this.extraTwo = cachedFirst;
        py1<e90> secondShared = component.P;
        py1 mapped = (py1) this.extraOne;
        py1<zzcjf> adProvider = component.j;
        // Second factory: depends on both hy1 slots and on the first factory's cached form, so it
        // must come after that is built.
        py1 secondFactory = new up0(secondShared, (py1) this.translation, (py1) this.scale, cachedFirst, mapped, adProvider, 7);
        this.extraThree = !(secondFactory instanceof fy1) ? new fy1<>(secondFactory) : secondFactory;
        py1<x81> otherPrimary = component.v0;
        py1<k91> otherSecondary = component.w0;
        // x61 is built from the same three inputs as y61 and is used only by the third factory.
        this.alpha = new x61((py1) this.translation, otherPrimary, otherSecondary);
        py1<Executor> otherExecutor = component.q;
        py1<e90> thirdShared = component.P;
        py1 mappedAgain = (py1) this.extraOne;
        up0 thirdFactory = new up0((py1) this.translation, otherExecutor, thirdShared, (py1) this.alpha, mappedAgain, defaultProvider, 8);
        this.extraFour = (Object) thirdFactory instanceof fy1 ? thirdFactory : new fy1<>(thirdFactory);
        py1<e90> fourthShared = component.P;
        py1 mappedLast = (py1) this.extraOne;
        // fm0 takes both hy1 slots, the cached third factory and the mapped provider, ending the
        // chain in extraFive.
        py1 fourthFactory = new fm0(fourthShared, (py1) this.translation, (py1) this.scale, (py1) this.extraFour, mappedLast, 13);
        this.extraFive = !(fourthFactory instanceof fy1) ? new fy1<>(fourthFactory) : fourthFactory;
    }

    /**
     * Kind 4: registers a request, numbers it and queues it, returning the same request. The
     * number comes from the shared atomic counter, so concurrent callers get distinct numbers, and
     * the first request enqueued gets 1. The request goes into the queue only after it is in the
     * set, numbered and announced to listeners.
     */
    public <T> i3_2<T> enqueue(i3_2<T> request) {
        request.h = this;
        // HashSet is not synchronized, so the add is done while holding the set's own monitor.
        synchronized (this.pivot) {
            ((Set)this.pivot).add(request);
        }

        request.g = ((AtomicInteger)this.root).incrementAndGet();
        request.i("add-to-queue");
        // Listeners are told, with event 0, before the request becomes visible in the queue.
        notifyListeners(request, 0);
        ((PriorityBlockingQueue)this.translation).add(request);
        return request;
    }

    /**
     * Calls zza on each listener in extraFour while holding the list's monitor, so the walk does
     * not interleave with other code that locks the same list. The list must not change during the
     * loop, or ArrayList's iterator throws ConcurrentModificationException.
     */
    public void notifyListeners(i3_2<?> request, int event) {
        synchronized ((List)this.extraFour) {
            for (j3_2 listener : (List<j3_2>) this.extraFour) {
                listener.zza();
            }
        }
    }

    /**
     * Kind 4: stops any threads a previous call started, then starts one y2_2 thread and four d3_2
     * workers. Stopping sets each old thread's d flag and interrupts it, but does not join it
     * before the replacements start. On the first call extraThree and every worker slot are null,
     * so only the start steps run.
     */
    public void startDispatchers() {
        y2_2 queueThread = (y2_2)this.extraThree;
        if (queueThread != null) {
            queueThread.d = true;
            queueThread.interrupt();
        }

        d3_2[] workers = (d3_2[])this.extraTwo;
        int index = 0;
        // Null slots are skipped, which covers the first call, before any worker exists.
        for (int stopIndex = 0; stopIndex < 4; stopIndex++) {
            d3_2 worker = workers[stopIndex];
            if (worker != null) {
                worker.d = true;
                worker.interrupt();
            }
        }

        // The y2_2 thread gets both queues, the cache and the delivery object, and it is stored in
        // extraThree so the next call can stop it.
        Thread thread = new y2_2((PriorityBlockingQueue)this.translation, (PriorityBlockingQueue)this.scale, (x2_2)this.rotation, (va0)this.extraFive);
        this.extraThree = thread;
        thread.start();

        // index is still 0 here, so all four slots get new workers, which share the second queue,
        // the c3_2, the x2_2 and the va0.
        for (; index < 4; index++) {
            d3_2 worker = new d3_2((PriorityBlockingQueue)this.scale, (c3_2)this.extraOne, (x2_2)this.rotation, (va0)this.extraFive);
            ((d3_2[])this.extraTwo)[index] = worker;
            worker.start();
        }
    }
}
