/*
 * Builds Android view animations for reuse. Four single-type builders (alpha, scale, translate,
 * rotate) each create one animation and set its duration. Four composite builders combine those
 * into AnimationSets whose children all start together and last 600 ms. The factory keeps no
 * state, so its methods can be called in any order and each call returns new objects.
 */
package com.qualcomm.QCARSamples.util.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Creates commonly-used Animation objects.
 */
public class AnimationFactory
{
    /**
     * Alpha runs from 0.0 (transparent) to 1.0 (opaque); duration is in milliseconds.
     */
    public AlphaAnimation createAlphaAnimation(float startAlpha,
                                               float endAlpha, long duration)
    {
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(duration);
        return animation;
    }
    
    
    /**
     * Returns a combined scale, translate and fade-in animation.
     */
    public AnimationSet createEntranceAnimation()
    {
        // Passing true makes the children share the set's interpolator instead of each using its
        // own.
        AnimationSet aniset = new AnimationSet(true);
        
        // Grows from half size to full size on both axes, pivoting on the view's top-left corner.
        ScaleAnimation scaleAnimation = createScaleAnimation(0.5f, 1.0f, 0.5f,
                                                             1.0f, 600);
        
        // Translate values are pixel offsets from the view's laid-out position, so the view starts
        // 50 px right and 50 px down and ends in place.
        TranslateAnimation translateAnimation = createTranslateAnimation(50.0f,
                                                                         0.0f,
                                                                         50.0f,
                                                                         0.0f,
                                                                         600);
        
        // Fades in from 20% opacity rather than from invisible.
        AlphaAnimation alphaAnimation = createAlphaAnimation(0.2f, 1.0f, 600);
        
        // add animations to the animation set
        aniset.addAnimation(scaleAnimation);
        // None of the children has a start offset, so all three run in parallel and the whole set
        // takes 600 ms.
        aniset.addAnimation(translateAnimation);
        aniset.addAnimation(alphaAnimation);
        
        return aniset;
    }
    
    
    /**
     * Moves only vertically, from startPosition to 50 px below the laid-out position; for example,
     * startPosition 200 moves the view up by 150 px over 600 ms while it fades in.
     */
    public AnimationSet createSlideInAnimation(float startPosition)
    {
        AnimationSet aniset = new AnimationSet(true);
        
        TranslateAnimation translateAnimation = createTranslateAnimation(0.0f,
                                                                         0.0f,
                                                                         startPosition,
                                                                         50.0f,
                                                                         600);
        
        AlphaAnimation alphaAnimation = createAlphaAnimation(0.2f, 1.0f, 600);
        
        // add animations to the animation set
        aniset.addAnimation(translateAnimation);
        aniset.addAnimation(alphaAnimation);
        
        return aniset;
    }
    
    
    /**
     * Returns a combined scale, full rotation and fade-in animation.
     */
    public AnimationSet createSpinAnimation(float pivotX, float pivotY)
    {
        // Same scale and fade as the entrance set, with a 0 to 360 degree turn in place of the
        // slide.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = createScaleAnimation(0.5f, 1.0f, 0.5f,
                                                            1.0f, 600);
        
        // Turns one full circle about (pivotX, pivotY), given in pixels from the view's left and top
        // edges.
        RotateAnimation rotateAnimation = createRotateAnimation(0.0f, 360.0f,
                                                                pivotX, pivotY,
                                                                600);
        
        AlphaAnimation alphaAnimation = createAlphaAnimation(0.2f, 1.0f, 600);
        // Add the Animations into the AnimationSet
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);
        
        return animationSet;
    }
    
    
    /**
     * Factors are relative to natural size (1.0 means unscaled); this constructor pivots at the
     * view's top-left corner (0, 0).
     */
    public ScaleAnimation createScaleAnimation(float startX, float endX,
                                               float startY, float endY,
                                               long duration)
    {
        ScaleAnimation animation = new ScaleAnimation(startX, endX, startY,
                                                      endY);
        
        animation.setDuration(duration);
        
        return animation;
    }
    
    
    /**
     * Wraps a single fade in a set so that callers receive the same type as from the other
     * composite builders.
     */
    public AnimationSet createFadeAnimation()
    {
        AnimationSet aniset = new AnimationSet(true);
        
        AlphaAnimation alphaAnimation = createAlphaAnimation(0.2f, 1.0f, 600);
        
        // add animation to the animation set
        aniset.addAnimation(alphaAnimation);
        
        return aniset;
    }
    
    
    /**
     * Offsets are absolute pixels relative to the view's own position, not fractions of its size.
     */
    public TranslateAnimation createTranslateAnimation(float startX,
                                                       float endX,
                                                       float startY,
                                                       float endY,
                                                       long duration)
    {
        TranslateAnimation animation = new TranslateAnimation(startX, endX,
                                                              startY, endY);
        
        animation.setDuration(duration);
        
        return animation;
    }
    
    
    /**
     * Angles are in degrees, with positive values turning clockwise; the pivot is in absolute
     * pixels from the view's top-left corner.
     */
    public RotateAnimation createRotateAnimation(float startAngle,
                                                 float endAngle,
                                                 float pivotX, float pivotY,
                                                 long duration)
    {
        RotateAnimation animation = new RotateAnimation(startAngle, endAngle,
                                                        pivotX, pivotY);
        
        animation.setDuration(duration);
        
        return animation;
    }
}
