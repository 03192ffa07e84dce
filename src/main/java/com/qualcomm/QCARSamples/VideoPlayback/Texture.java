/*
 * Produces Texture objects holding a width, a height, four channels and an RGBA byte buffer, built
 * from an in-memory Bitmap, from a picture file scaled to the screen, or from an app asset. Each
 * loader reads the bitmap's packed ARGB ints with getPixels and passes them, together with a
 * width*height*4 byte buffer, to the native convert, which fills that buffer. On an IOException
 * the file and asset loaders return a 1x1 texture instead of failing.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.qualcomm.QCARSamples.util2.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A plain data holder whose public fields are filled by the static loaders.
 */
public class Texture
{
    public int mWidth;          
    public int mHeight;       
    public int mChannels;
    public byte[] mData;
    /**
     * Set only by loadTextureFromApk: true for a decoded asset and false for the 1x1 fallback.
     * Textures from the other two loaders leave it false.
     */
    public boolean mSuccess;
    
    /**
     * Receives width*height packed pixels and writes into the RGBA array the caller allocated,
     * which holds four bytes per pixel.
     */
    public static native void convert(int [] pixels, byte[] pixelsRGBA, int width, int height);
    
    public byte[] getData()
    {
        return mData;
    }
    
    
    // Generate OpenGL texture data from a bitmap.
    public static Texture loadBitmapViewTextures(Bitmap bitmap)
    {
        // Setup the bitmap openGL environment
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed without padding and the array covers the
        // whole bitmap.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        // allocate space for RGBA (RGB + Alpha) 
        byte[] pixelsRGBA = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
        convert(pixels, pixelsRGBA, bitmap.getWidth(), bitmap.getHeight()); 
        
        // Setup the return class
        Texture texture = new Texture();
        texture.mWidth = bitmap.getWidth();
        texture.mHeight = bitmap.getHeight();
        texture.mChannels = 4; // RGBA
        texture.mData = pixelsRGBA;
        return texture;
    }
    
    
    // Loads a picture file, scaled down to fit the screen.
    public static Texture loadPictureTexturesFromApk(File pictureFile, AssetManager assets)
    {
        try
        {
            InputStream fis = new FileInputStream(pictureFile);
            

            // decodeStream returns null for data it cannot decode. That case leads to a null
            // return below, not to the fallback texture.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            
            // Need to scale the picture down to fit the size of the screen.
            DisplayMetrics metrics = VideoPlayback.getDisplayMetrics();
            // Scaling needs display metrics; when they are null, the picture is used at full size.
            if(metrics != null && bitmap != null)
            {
                float widthratio = bitmap.getWidth()/(float)metrics.widthPixels;
                float heightratio = bitmap.getHeight()/(float)metrics.heightPixels;
                // The larger ratio makes both sides fit the screen. For example, a 2000x1000
                // picture on a 1000x1600 screen gives ratios of 2.0 and 0.625, so it is divided by
                // 2 to 1000x500. Ratios of 1 or less leave the picture unscaled, so small pictures
                // are never enlarged.
                float ratio = Math.max(widthratio,heightratio);
                if(ratio > 1)
                    bitmap = Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()/ratio),(int)(bitmap.getHeight()/ratio), false);
            }
            
            // A null bitmap means decoding failed, so callers of this loader must handle a null
            // return.
            if (bitmap == null)
                return null;
            
            // Setup the bitmap openGL environment
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            
            // allocate space for RGBA (RGB + Alpha) 
            byte[] pixelsRGBA = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
            convert(pixels, pixelsRGBA, bitmap.getWidth(), bitmap.getHeight()); 
            
            // Setup the return class
            Texture texture = new Texture();
            texture.mWidth = bitmap.getWidth();
            texture.mHeight = bitmap.getHeight();
            texture.mChannels = 4; // RGBA
            texture.mData = pixelsRGBA;
            return texture;
        } catch (IOException e)
        {
            Logger.logError("Failed to log texture '" + pictureFile + "' from APK.");
            Logger.logInfo(e.getMessage());
            
            // Make up a texture
            Texture texture = new Texture();
            // Only I/O failures reach this branch. The fallback is a single pixel with R, G and B
            // of 0 and an alpha byte of 1.
            texture.mWidth = 1; 
            texture.mHeight = 1;
            texture.mChannels = 4; // RGBA
            byte [] data = new byte[texture.mWidth * texture.mHeight * texture.mChannels];
            for (int p = 0; p < (texture.mWidth * texture.mHeight); p++)
            {
                // Write the color into the data array
                data[(p * 4)] = (byte)(0);         // R 
                data[(p * 4) + 1] = (byte)(0);     // G   
                data[(p * 4) + 2] = (byte)(0);     // B                   
                data[(p * 4) + 3] = (byte)(1);     // A
            }
            texture.mData = data;
            return texture;
        }
    }

    
    // resourceName is an asset path
    public static Texture loadTextureFromApk(String resourceName, AssetManager assets)
    {
        try
        {
            // The asset path is relative to the APK's assets. A missing asset throws an
            // IOException and leads to the fallback below.
            InputStream fis = assets.open(resourceName, AssetManager.ACCESS_BUFFER);
            
            BufferedInputStream bufferedStream = new BufferedInputStream(fis);
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedStream);
            bufferedStream.close();
            
            // Setup the bitmap openGL environment
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            
            // allocate space for RGBA (RGB + Alpha) 
            byte[] pixelsRGBA = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
            convert(pixels, pixelsRGBA, bitmap.getWidth(), bitmap.getHeight()); 
            
            // Setup the return class
            Texture texture = new Texture();
            texture.mWidth = bitmap.getWidth();
            texture.mHeight = bitmap.getHeight();
            texture.mChannels = 4; // RGBA
            texture.mData = pixelsRGBA;
            // Marks a real decoded texture, so callers can tell it apart from the fallback.
            texture.mSuccess = true;
            return texture;
        } catch (IOException e)
        {
            Logger.logError("Failed to log texture '" + resourceName + "' from APK. Creating a blank texture");
            Logger.logInfo(e.getMessage());
            
            // Make up a texture
            Texture texture = new Texture();
            // This is the same 1x1 fallback as in the file loader, but here it is flagged with
            // mSuccess set to false.
            texture.mWidth = 1; 
            texture.mHeight = 1;
            texture.mChannels = 4; // RGBA
            byte [] data = new byte[texture.mWidth * texture.mHeight * texture.mChannels];
            for (int p = 0; p < (texture.mWidth * texture.mHeight); p++)
            {
                // Write the color into the data array
                data[(p * 4)] = (byte)(0);         // R 
                data[(p * 4) + 1] = (byte)(0);     // G   
                data[(p * 4) + 2] = (byte)(0);     // B                   
                data[(p * 4) + 3] = (byte)(1);     // A
            }
            texture.mData = data;
            texture.mSuccess = false;
            return texture;
        }
    }
    
    
 }
