/*
 * Runs a paged tutorial: each page dims every icon and hides every arrow, then lights up one area
 * with a pointing arrow and a message. pageCount holds the page; the Read button calls nextPage,
 * which skips pages and calls pageSetting, which hands an area flag to displaySetting. onCreate
 * picks the layout by orientation, and initCalc sizes the buttons and must run before
 * arrowSetting. Skip, the last page and the back key store a preference so help is not shown
 * again, and pause and resume are broadcast until help starts closing.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.util.BitmapUtils;

import jp.ne.rakupuri.promoar.R;

public class HelpView extends Activity
{
    /**
     * Page numbers compared against pageCount in pageSetting and nextPage.
     */
    private final int PAGE_0 = 0;
    private final int PAGE_1 = 1;
    private final int PAGE_2 = 2;
    private final int PAGE_3 = 3;
    private final int PAGE_4 = 4;
    private final int PAGE_5 = 5;
    private final int PAGE_6 = 6;
    private final int PAGE_7 = 7;
    private final int PAGE_8 = 8;
    private final int PAGE_9 = 9;
    
    /**
     * Changed only by nextPage(), buttonAgain and page 9, which resets it to 0.
     */
    private int pageCount = 0;
    
    /**
     * Arguments for arrowVisible(int); any other value changes nothing.
     */
    private final int arrowVisible = 0;
    private final int arrowInvisible = 1;
    
    /**
     * Degrees for arrowRotate; positive Matrix rotation turns clockwise on screen, so these turn
     * the arrow image onto four diagonals 90 degrees apart.
     */
    private final int arrow1Rotate = -45;
    private final int arrow2Rotate = 45;
    private final int arrow3Rotate = -135;
    private final int arrow4Rotate = 135;
    
    /**
     * Area codes for displaySetting, each choosing one highlight branch; they start at 10, so none
     * equals a page number.
     */
    private final int ImageBtnFlag = 10;
    private final int TweetBtnFlag = 11;
    private final int CollectionBtnFlag = 12;
    private final int SettingBtnFlag = 13;
    private final int cameraFrameFlag = 14;
    private final int WebAccessFlag = 15;
    private final int Reset3dFlag = 16;
    
    /**
     * Raw display size in pixels, filled by initCalc.
     */
    private int dispWidth;
    private int dispHeight;
    private int buttonWidth;    // ボタンの幅
    private int buttonHeight;   // ボタンの高さ
    /**
     * Width used for the Again button and, on the last page, the Read button.
     */
    private int buttonCustomSize;

    // WebBtn, ResetBtnの余白計算用変数
    private float top = 0;
    /**
     * Together with top, computed only in the web branch of displaySetting and reused by the
     * Reset3d branch; both stay 0 until the web branch runs.
     */
    private float right = 0;
    
    // ボタンの計算用
    private final double widthRatio = 0.41; // ボタン幅の比率
    /**
     * Button widths as fractions of the display's width in portrait or its height in landscape;
     * see initCalc.
     */
    private final double widthCustomRatio = 0.7;  // 相対値ボタン
    
    /**
     * Cached lookups, filled by whichever of displaySetting and iconInvisible runs first.
     */
    private ImageView frame = null;
    private ImageView imageBtnFrame = null;
    private ImageView imageBtnPicture = null;
    private ImageView imageBtnTweet = null;
    private ImageView imageBtnCollection = null;
    private ImageView imageBtnSetting = null;
    private TextView textBtnTweet = null;
    private TextView textBtnCollection = null;
    private TextView textBtnSetting = null;

    /**
     * Assigned only in the web branch; the Reset3d branch null-checks it before hiding it.
     */
    private RelativeLayout mWebBtn;
    private ImageView mWebBtnArrow;

    /**
     * Assigned in the Reset3d branch and dereferenced in the ImageBtnFlag branch, so page 3 must
     * be shown before page 4, which the page order ensures.
     */
    private RelativeLayout mReset3dBtn;
    ImageView mReset3dBtnArrow;
    
    /**
     * Resolves the preview directory when iconInvisible loads the preview image.
     */
    private StorageDirs mFileAccess;
    /**
     * Set once help starts closing; from then on onPause and onResume send no broadcasts.
     */
    private boolean mIsCloseHelp = false;
    /**
     * Name from the "ImageName" extra; null makes iconInvisible show the app logo instead.
     */
    private String mPreviewName = null;
    
    // コレクションボタンとその矢印を非表示にする
    private void absentCollectionButton()
    {
        ImageView CollectionBtnPicture;
        CollectionBtnPicture = (ImageView)findViewById(R.id.CollectionBtnPicture);
        ImageView imageIconArrow = (ImageView) findViewById(R.id.CollectionIconArrow);

        // GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
        CollectionBtnPicture.setVisibility(View.GONE);
        imageIconArrow.setVisibility(View.GONE);
    }

    // 全ての矢印を透明化
    private void arrowInvisible()
    {
        ImageView imageIconArrow = (ImageView) findViewById(R.id.imageIconArrow);

        ImageView TweetIconArrow = (ImageView) findViewById(R.id.TweetIconArrow);

        ImageView CollectionIconArrow = (ImageView) findViewById(R.id.CollectionIconArrow);

        ImageView SettionIconArrow = (ImageView) findViewById(R.id.SettionIconArrow);

        // Hides the four diagonal arrows as well as the four icon arrows below.
        arrowVisible(arrowInvisible);

        imageIconArrow.setVisibility(View.INVISIBLE);

        TweetIconArrow.setVisibility(View.INVISIBLE);

        CollectionIconArrow.setVisibility(View.INVISIBLE);

        SettionIconArrow.setVisibility(View.INVISIBLE);

        // コレクションボタンが表示されるかどうか判定
        if(!checkCollectionButton())
        {
            // コレクションが無い場合はボタンを隠す
            absentCollectionButton();
        }
    }
    
    // 画像を回転
    private void arrowRotate(ImageView iv, int rotate)
    {
        // Decodes a fresh copy of the arrow on every call and builds a rotated, filtered bitmap,
        // which the last setImageBitmap shows. A 45-degree turn enlarges the bounds, e.g. 100x100
        // becomes about 142x142, since createBitmap fits the rotated corners.
        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
        Matrix mt = new Matrix();
        mt.postRotate(rotate);
    
        iv.setImageBitmap(bt);
        iv.setImageMatrix(mt);
        iv.setImageBitmap(Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), mt, true));
    }    
    
    // with Arrow rotate and Visible setting
    private void arrowSetting()
    {
        // Both orientation branches resize the buttons; an undefined orientation skips that step.
        Configuration configuration = getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            displayInitialize();
        }
        else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            displayInitialize();
        }

        // すべてのアイコンを暗くする
        iconInvisible();
 
        // 各Arrow取得
        ImageView Arrow1 = (ImageView) findViewById(R.id.Arrow1);

        ImageView Arrow2 = (ImageView) findViewById(R.id.Arrow2);

        ImageView Arrow3 = (ImageView) findViewById(R.id.Arrow3);

        ImageView Arrow4 = (ImageView) findViewById(R.id.Arrow4);

        ImageView imageIconArrow = (ImageView) findViewById(R.id.imageIconArrow);

        ImageView TweetIconArrow = (ImageView) findViewById(R.id.TweetIconArrow);

        ImageView CollectionIconArrow = (ImageView) findViewById(R.id.CollectionIconArrow);

        ImageView SettionIconArrow = (ImageView) findViewById(R.id.SettionIconArrow);
     
        // 回転
        arrowRotate(Arrow1,arrow1Rotate);

        arrowRotate(Arrow2,arrow2Rotate);

        arrowRotate(Arrow3,arrow3Rotate);

        arrowRotate(Arrow4,arrow4Rotate);
        
        // The icon arrows point differently per orientation: landscape uses 135 for the image
        // button and 45 for the others, portrait uses -135 and 135.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            arrowRotate(imageIconArrow,arrow4Rotate);
            
            arrowRotate(TweetIconArrow,arrow2Rotate);

            arrowRotate(CollectionIconArrow,arrow2Rotate);

            arrowRotate(SettionIconArrow,arrow2Rotate);
            
        }
        else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            arrowRotate(imageIconArrow,arrow3Rotate);

            arrowRotate(TweetIconArrow,arrow4Rotate);

            arrowRotate(CollectionIconArrow,arrow4Rotate);

            arrowRotate(SettionIconArrow,arrow4Rotate);
        }

        if(!checkCollectionButton())
        {
            // コレクションが無い場合はボタンを隠す
            absentCollectionButton();
        }
    }

    // すべての矢印の透明度を一括で変える
    private void arrowVisible(int visibility)
    {

        ImageView Arrow1 = (ImageView) findViewById(R.id.Arrow1);

        ImageView Arrow2 = (ImageView) findViewById(R.id.Arrow2);

        ImageView Arrow3 = (ImageView) findViewById(R.id.Arrow3);

        ImageView Arrow4 = (ImageView) findViewById(R.id.Arrow4);
        
        if(visibility == arrowVisible)
        {
            Arrow1.setVisibility(View.VISIBLE);

            Arrow2.setVisibility(View.VISIBLE);

            Arrow3.setVisibility(View.VISIBLE);

            Arrow4.setVisibility(View.VISIBLE);
        }
        else if(visibility == arrowInvisible)
        {
            Arrow1.setVisibility(View.INVISIBLE);

            Arrow2.setVisibility(View.INVISIBLE);

            Arrow3.setVisibility(View.INVISIBLE);

            Arrow4.setVisibility(View.INVISIBLE);
            
        }

    }
    
    // コレクション機能の有無を取得
    private boolean checkCollectionButton()
    {
        // Read from the AppSettings singleton on every call, so a change takes effect on the next
        // page shown.
        return AppSettings.getInstance().isDefaultOn();
    }

    // ボタンのサイズを設定
    private void displayInitialize()
    {
        // Uses sizes from initCalc, so it must run after it; it also resets the Read button width
        // changed on the last page.
        Button btnRead = (Button) findViewById(R.id.HelpButtonRead);
        Button btnSkip = (Button) findViewById(R.id.HelpButtonSkip);
        Button btnAgain = (Button) findViewById(R.id.HelpButtonAgain);
        
        btnRead.setWidth(buttonWidth);
        btnRead.setHeight(buttonHeight);
        btnSkip.setWidth(buttonWidth);
        btnSkip.setHeight(buttonHeight);
        btnAgain.setWidth(buttonCustomSize);
        btnAgain.setHeight(buttonHeight);
    }

    private void displaySetting(int area)
    {

        ImageView imageIconArrow = (ImageView) findViewById(R.id.imageIconArrow);

        ImageView TweetIconArrow = (ImageView) findViewById(R.id.TweetIconArrow);

        ImageView CollectionIconArrow = (ImageView) findViewById(R.id.CollectionIconArrow);

        ImageView SettionIconArrow = (ImageView) findViewById(R.id.SettionIconArrow);

        if(frame == null)
        {
            frame = (ImageView) findViewById(R.id.Frame);
        }
        if(imageBtnFrame == null)
        {
            imageBtnFrame = (ImageView) findViewById(R.id.ImageBtnFrame);
        }
        if(imageBtnPicture == null)
        {
            imageBtnPicture = (ImageView) findViewById(R.id.ImageBtnPicture);
        }
        if(imageBtnTweet == null)
        {
            imageBtnTweet = (ImageView) findViewById(R.id.TweetBtnPicture);
        }
        if(imageBtnCollection == null)
        {
            imageBtnCollection = (ImageView) findViewById(R.id.CollectionBtnPicture);            
        }
        if(imageBtnSetting == null)
        {
            imageBtnSetting = (ImageView) findViewById(R.id.SettionBtnPicture);
        }

        if(textBtnTweet == null)
        {
            textBtnTweet = (TextView) findViewById(R.id.TweetBtnText);
        }
        if(textBtnCollection == null)
        {
            textBtnCollection = (TextView) findViewById(R.id.CollectionBtnText);            
        }
        if(textBtnSetting == null)
        {
            textBtnSetting = (TextView) findViewById(R.id.SettingBtnText);
        }

        // Order matters: hide all arrows, dim all icons and reset the title and buttons, and only
        // then light up the chosen area; each branch below undoes part of that default.
        arrowInvisible();

        iconInvisible();
        pageSettingDetail();
        
        if(area == cameraFrameFlag)
        {
            // Camera frame: show the arrows and highlight the frame
            arrowVisible(arrowVisible);
            frame.setVisibility(View.VISIBLE);
            // A color filter of 0 is fully transparent, which clears the dimming applied by
            // iconInvisible.
            frame.setColorFilter(0);
        }
        else if(area == WebAccessFlag)
        {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            float scaleHeight = metrics.density;
            // E.g. a density of 3.0 becomes 1.5 here.
            if(scaleHeight > 2.0f)
            {
                //xhdpiよりも高解像度の場合の処理
                //通常のhdpiとして考える
                scaleHeight /= 2.0f;
            }
            
            //Webボタンの上部、左部の余白を画面サイズから求める
            top = (metrics.heightPixels / 854.0f) * (70.0f * scaleHeight); //Webボタンの上部の余白の定数値を求める
            top -= 20.0f;
            right = (25.0f * scaleHeight) * (metrics.widthPixels / 480.0f); //Webボタンの右部の余白の定数値を求める
            
            mWebBtn = (RelativeLayout)findViewById(R.id.WebTransitions);
            mWebBtnArrow = (ImageView) findViewById(R.id.WebBtnArrow);
            
            // Worked example on a 1080x1920 display at density 3.0 (scale 1.5): top = 1920/854 x
            // 105 ≈ 236.1, minus 20 ≈ 216.1, and right = 37.5 x 1080/480 ≈ 84.4; the casts make
            // the padding 84 on the left and 216 on top.
            mWebBtn.setPadding((int)right, (int)top, 0, 0);
            
            arrowRotate(mWebBtnArrow, arrow1Rotate);
            mWebBtn.setVisibility(View.VISIBLE);
        }
        else if(area == Reset3dFlag)
        {
            if(mWebBtn != null)
                mWebBtn.setVisibility(View.GONE);
            
            mReset3dBtn = (RelativeLayout)findViewById(R.id.ResetBtn);
            mReset3dBtnArrow = (ImageView) findViewById(R.id.ResetBtnArrow);
            
            // Mirrors the web button: the same top margin, with the horizontal margin moved to the
            // right side.
            mReset3dBtn.setPadding(0, (int)top, (int)right, 0);

            arrowRotate(mReset3dBtnArrow, arrow2Rotate);
            mReset3dBtn.setVisibility(View.VISIBLE);
            mReset3dBtnArrow.setVisibility(View.VISIBLE);
        }
        // imageauth
        else if(area == ImageBtnFlag)
        {
            // Hides the reset button left visible by page 3 before highlighting the image button.
            mReset3dBtn.setVisibility(View.GONE);
            mReset3dBtnArrow.setVisibility(View.GONE);
            imageIconArrow.setVisibility(View.VISIBLE);

            imageBtnFrame.setColorFilter(0);
            imageBtnPicture.setColorFilter(0);
        }
        // tweet
        else if(area == TweetBtnFlag)
        {
            TweetIconArrow.setVisibility(View.VISIBLE);
            imageBtnTweet.setColorFilter(0);
            textBtnTweet.setTextColor(Color.WHITE);
        }
        // collection
        else if(area == CollectionBtnFlag)
        {
            CollectionIconArrow.setVisibility(View.VISIBLE);
            imageBtnCollection.setColorFilter(0);
            textBtnCollection.setTextColor(Color.WHITE);
        }
        // Setting
        else if(area == SettingBtnFlag)
        {
            SettionIconArrow.setVisibility(View.VISIBLE);
            imageBtnSetting.setColorFilter(0);
            textBtnSetting.setTextColor(Color.WHITE);
        }
    }
    
    /**
     * Landscape swaps the two sides, so sizes match across orientations: a 1080x1920 portrait
     * display gives width 442, height 160 and custom width 756, and 1920x1080 landscape gives the
     * same.
     */
    private void initCalc()
    {
        Configuration configuration = getResources().getConfiguration();
        
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        dispWidth = d.getWidth();
        dispHeight = d.getHeight();

        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            buttonWidth = (int)(dispWidth * widthRatio);
            buttonHeight = (dispHeight/12);
            buttonCustomSize = (int)(dispWidth * widthCustomRatio);
            
        }
        else
        {
            buttonWidth = (int)(dispHeight * widthRatio);
            buttonHeight = (dispWidth/12);
            buttonCustomSize = (int)(dispHeight * widthCustomRatio);
        }
    }
    
    /**
     * Page 2 is always skipped. Page 6, the collection page, is also skipped when collection is
     * off, so the order is then 0, 1, 3, 4, 5, 7, 8, 9.
     */
    private void nextPage()
    {
        // Example: from page 1 the count becomes 2 and is bumped to 3; from 5 it becomes 6 and,
        // with collection off, 7.
        pageCount++;
        
        // pageCount=2 はスキップして3へ進む
        if(pageCount == 2)
        {
            pageCount++;
        }

        // コレクション機能が無い場合はページ6を飛ばす
        if(pageCount == PAGE_6 && !checkCollectionButton())
        {
            pageCount++;
        }

        pageSetting();
    }
    
    /**
     * Maps pageCount to an area and a message; values above 9 match no branch and change nothing.
     */
    private void pageSetting()
    {
        Resources res = getResources();
        Button btnRead = (Button)findViewById(R.id.HelpButtonRead);
        TextView textTopMessege = (TextView) findViewById(R.id.HelpTopMessege);
        Button btnAgain = (Button) findViewById(R.id.HelpButtonAgain);
        
        // Camera View Explain (0)
        if(pageCount == PAGE_0)
        {
            arrowSetting();    
        }
        // Frame Setting
        else if(pageCount == PAGE_1)
        {
            displaySetting(cameraFrameFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_CAMERA) );
        }
        // Web Setting
        else if(pageCount == PAGE_2)
        {
            displaySetting(WebAccessFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_WEB) );
        }
        // 3D Reset Setting
        else if(pageCount == PAGE_3)
        {
            displaySetting(Reset3dFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_3D_RESET) );
        }
        // ImageAuth Setting
        else if(pageCount == PAGE_4)
        {
            displaySetting(ImageBtnFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_PREVIEW) );
        }
        // Tweet Setting
        else if(pageCount == PAGE_5)
        {
            displaySetting(TweetBtnFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_TWEET) );
        }
        // Collection Setting
        else if(pageCount == PAGE_6)
        {
            displaySetting(CollectionBtnFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_COLLECTION) );
        }
        // Setting Setting
        else if(pageCount == PAGE_7)
        {
            displaySetting(SettingBtnFlag);
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_SETTING) );
        }
        // Finish
        else if(pageCount == PAGE_8 )
        {
            // Last explaining page: no area is lit, the Read button widens and reads Start, and
            // Again appears.
            pageSettingDetail();
            textTopMessege.setText( res.getString(R.string.HELP_EXPLAIN_THATS_All) );
            btnRead.setWidth(buttonCustomSize);  // ボタンの横幅を変更
            btnRead.setText( res.getString(R.string.HELP_BUTTON_START));
            btnAgain.setVisibility(View.VISIBLE);
            iconInvisible();
            arrowInvisible();
        }
        // Finish
        else if(pageCount == PAGE_9)
        {
            // Reached by tapping Read on page 8: stores the preference, resets the count and
            // closes.
            editHelpPreference();
            pageCount = PAGE_0;
            finish();
        }
    }

    private void pageSettingDetail()
    {
        // Shared by every page after the intro: hides the title and the Skip button and sets Read
        // back to Next.
        Resources res = getResources();
        TextView textTopTitle = (TextView)findViewById(R.id.HelpTopTitle);
        Button btnSkip = (Button)findViewById(R.id.HelpButtonSkip);
        Button btnRead = (Button)findViewById(R.id.HelpButtonRead);

        textTopTitle.setVisibility(View.INVISIBLE);
        btnSkip.setVisibility(View.GONE);
        btnRead.setText( res.getString(R.string.HELP_BUTTON_NEXT) );
    }
    
    // 再説明ボタン
    // ボタンをタップすると、1ページ目に戻り、このボタンは見えなくなる
    public void buttonAgain(View v)
    {
        Button btnAgain= (Button)findViewById(R.id.HelpButtonAgain);

        // arrowSetting restores the intro state, including the Read button width through
        // displayInitialize; nextPage then moves from 0 to page 1.
        arrowSetting();
        pageCount = 0;
        nextPage();        
        btnAgain.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Public with a single View parameter, the form an android:onClick handler needs; advances one
     * page.
     */
    public void buttonRead(View v)
    {
        nextPage();
    }
    
    // もう一度読まない
    public void buttonSkip(View v)
    {
        // Stores the preference before finishing, so the skip is remembered.
        editHelpPreference();
        finish();
    }

    private void editHelpPreference()
    {
        // Writes false to "checkbox_how_to_use"; commit writes synchronously before the caller
        // continues.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editPref = pref.edit();
        // ヘルプを次回表示しないよう記録しておく。
        editPref.putBoolean("checkbox_how_to_use", false);
        editPref.commit();
    }
    
    // iconをすべて暗くする
    private void iconInvisible()
    {
                // imageauth
        if(frame == null)
        {
            frame = (ImageView) findViewById(R.id.Frame);
        }
        if(imageBtnFrame == null)
        {
            imageBtnFrame = (ImageView) findViewById(R.id.ImageBtnFrame);
        }
        // The picture is loaded only when this view is first looked up, so the preview file is
        // read once per activity.
        if(imageBtnPicture == null)
        {
            imageBtnPicture = (ImageView) findViewById(R.id.ImageBtnPicture);

            // プレビュー画像があれば取得する
            Bitmap image;
            if(mPreviewName == null)
            {
                // プレビューなしの場合はアプリのロゴを表示
                image = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
            }
            else
            {
                // Path is <preview dir>/<name>.png; if decodeFile finds no readable file it
                // returns null and the layout's own image stays.
                String previewPath = mFileAccess.getDir(VideoPlayback.PREVIEW_DIR)+ "/" + mPreviewName + ".png";
                image = BitmapFactory.decodeFile(previewPath);
            }
            
            if(image != null)
            {
                Bitmap rounded = BitmapUtils.roundCorners(image);
                Drawable imageDrawable = new BitmapDrawable(rounded);
                imageBtnPicture.setImageDrawable(imageDrawable);
            }
        }

        if(imageBtnTweet == null)
        {
            imageBtnTweet = (ImageView) findViewById(R.id.TweetBtnPicture);
        }

        if(imageBtnCollection == null)
        {
            imageBtnCollection = (ImageView) findViewById(R.id.CollectionBtnPicture);  
        }
        if(imageBtnSetting == null)
        {
            imageBtnSetting = (ImageView) findViewById(R.id.SettionBtnPicture);
        }

        if(textBtnTweet == null)
        {
            textBtnTweet = (TextView) findViewById(R.id.TweetBtnText);
        }
        if(textBtnCollection == null)
        {
            textBtnCollection = (TextView) findViewById(R.id.CollectionBtnText);            
        }
        if(textBtnSetting == null)
        {
            textBtnSetting = (TextView) findViewById(R.id.SettingBtnText);
        }

        // 0xA0000000 is black at alpha 160 of 255, darkening each icon by about 63 percent.
        frame.setColorFilter(0xA0000000);
        frame.setVisibility(View.INVISIBLE);
        
        imageBtnFrame.setColorFilter(0xA0000000);
        imageBtnPicture.setColorFilter(0xA0000000);
            
        imageBtnTweet.setColorFilter(0xA0000000);
        imageBtnCollection.setColorFilter(0xA0000000);
        imageBtnSetting.setColorFilter(0xA0000000);
        
        // コレクションボタンが表示されるかどうか判定
        if(!checkCollectionButton())
        {
            // コレクションが無い場合はボタンを隠す
            absentCollectionButton();
        }
        // Alpha 0x0A is 10 of 255, leaving the labels about 4 percent opaque, so nearly invisible.
        textBtnTweet.setTextColor(0x0AFFFFFF);
        textBtnCollection.setTextColor(0x0AFFFFFF);
        textBtnSetting.setTextColor(0x0AFFFFFF);
    }
    
    /**
     * Order matters: the preview name and storage must be set before arrowSetting, which dims
     * icons and loads the preview, and initCalc must run before it so the buttons get their sizes.
     * An undefined orientation sets no layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //縦画面か横画面かで表示を変更
        Configuration configuration = getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setContentView(R.layout.help_land);
        }
        else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(R.layout.help);
        }

        mFileAccess = new StorageDirs(getApplicationContext());
        Intent visionIntent = getIntent();
        mPreviewName = visionIntent.getStringExtra("ImageName");
        
        initCalc();
        
        arrowSetting();
        
        //フルスクリーン表示
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Intent intent = getIntent();
        // Defaults to true; false advances straight from the intro to page 1.
        Boolean showFirstPage = intent.getBooleanExtra("FIRSTPAGE", true);

        //FIRSTPAGEがfalseの場合は最初の説明ページを飛ばす
        if(!showFirstPage)
            nextPage();
    }

   /**
    * Tells "actionhelp" receivers that help is paused (PAUSE true), unless help is already
    * closing.
    */
   @Override
   protected void onPause()
   {
       super.onPause();
       
       //ヘルプ表示中の一時停止を通知
       if(mIsCloseHelp == false)
       {
           Intent intent = new Intent("actionhelp");
           intent.putExtra("PAUSE", true);
           sendBroadcast(intent);
       }
   }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Sends PAUSE false on resume, with the same closing check as onPause.
        if(mIsCloseHelp == false)
        {
            Intent intent = new Intent("actionhelp");
            intent.putExtra("PAUSE", false);
            sendBroadcast(intent);
        }
    }
    
    /**
     * Re-applies the arrows and the current page to the views already inflated; the layout chosen
     * in onCreate and the sizes from initCalc are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        arrowSetting();
        pageSetting();
        
    }
    
    /**
     * For the back key, marks help as closing so the pause and resume broadcasts stop.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matches both the down and the up event of the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mIsCloseHelp = true;
        }
        
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the activity; the preference is then stored as on Skip.
        super.onBackPressed();
        
        //戻るキーで閉じた場合もヘルプを次回表示しないよう記録
        editHelpPreference();        
    }

    @Override
    public void finish() {
        // Set before super.finish so the onPause that follows closing sends no broadcast.
        mIsCloseHelp = true;
        super.finish();
    }
}
