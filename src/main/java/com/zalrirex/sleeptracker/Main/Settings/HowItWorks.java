/*
 * A four-page, portrait-only intro screen. onCreate calls findView to bind and size the views,
 * then fills the ViewPager through IntroAdapter and links it to a circle indicator. While the
 * pages scroll, a central layout rotates and each page's title and body text slide sideways at
 * different speeds, giving a parallax effect. Sizes and positions are taken from a 1080x1917
 * reference layout and scaled by getXP, getYP and getY to the static screen size that
 * SplashScreenActivity holds. Skip and back close the activity, and onStart and onStop report to
 * Google Analytics.
 */
package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.viewpagerindicator.CirclePageIndicator;

public class HowItWorks extends Activity {
    private ViewPager IntroVpPager;
    private CirclePageIndicator indicator;

    //Top
    private ImageView IntroImgStar1, IntroImgStarCurved1, IntroImgMoon1;

    // Parallax speed factors for title and body texts
    private static final float FIRST_RATIO = 3.0f, SECOND_RATIO = 1.5f, allRATIO = 10.05f;

    //flag
    private boolean firstTime = true;
    /**
     * Titles and bodies for pages 0 to 3. They are not inside the pager pages, so the scroll
     * listener moves them itself.
     */
    private TextView IntroItemTxtTitle0, IntroItemTxtTitle1, IntroItemTxtTitle2, IntroItemTxtTitle3, IntroItemTxtBody0, IntroItemTxtBody1, IntroItemTxtBody2, IntroItemTxtBody3;
    protected RelativeLayout IntroLlHollder,rl_skip,rl_rotate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.introduce);
        API.init(this);

        // Assigns every view field, so all of the layout code below depends on it running first.
        findView();

        // The height uses getYP, but the top margin uses getY, which is three times larger. On a
        // 1917 px tall screen the height is 445 px and the margin is 1263 px.
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)getYP(445));
        llParams.setMargins(0,(int)getY(421),0,0);
        IntroLlHollder.setLayoutParams(llParams);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        //---------------------------------------------------------------------------------------------------------------------------------------------- Pager

        IntroAdapter vpAdapter = new IntroAdapter(getApplicationContext());
        IntroVpPager.setAdapter(vpAdapter);

        // The radius is given in dp and converted to whole pixels for the current density.
        indicator.setRadius(convertDpToPx(6));
        // The pager already has its adapter here, and CirclePageIndicator needs that when it is
        // linked to the pager.
        indicator.setViewPager(IntroVpPager);

        //----------Set layout animation
        ViewGroup.MarginLayoutParams paramsMoon = (ViewGroup.MarginLayoutParams) IntroImgMoon1.getLayoutParams(), paramsStar = (ViewGroup.MarginLayoutParams) IntroImgStar1.getLayoutParams(), paramsStarCurved = (ViewGroup.MarginLayoutParams) IntroImgStarCurved1.getLayoutParams();

        // Decoration offsets are written in 1080x1917 reference pixels and scaled. On a 720 px
        // wide screen, a left margin of 31 becomes about 20 px.
        paramsMoon.leftMargin = (int) getXP(31);
        paramsMoon.topMargin = (int) getYP(616);

        paramsStar.leftMargin = (int) getXP(595);
        paramsStar.topMargin = (int) getYP(883);

        paramsStarCurved.leftMargin = (int) getXP(728);
        paramsStarCurved.topMargin = (int) getYP(107);

        IntroImgMoon1.setLayoutParams(paramsMoon);
        IntroImgStar1.setLayoutParams(paramsStar);
        IntroImgStarCurved1.setLayoutParams(paramsStarCurved);

        // The listener is set on the indicator, not the pager. After setViewPager the indicator
        // listens to the pager itself and passes the callbacks on here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
                // Turns 120 degrees per page. Halfway between page 1 and page 2, (1 + 0.5) * 120
                // gives 180 degrees, and page 3 reaches 360.
                rl_rotate.setRotation((i + positionOffset) * 120);

                // On the first callback only, the texts of pages 1 to 3 are pushed far to the
                // right. With positionOffset 0 the shift is screenWidth * 10.05, for example 10854
                // px at a width of 1080. They stay off screen until the branch for their page
                // moves them.
                if (firstTime) {
                    firstTime = false;
                    IntroItemTxtBody1.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * allRATIO));
                    IntroItemTxtTitle2.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * allRATIO));
                    IntroItemTxtBody2.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * allRATIO));
                    IntroItemTxtTitle3.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * allRATIO));
                    IntroItemTxtBody3.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * allRATIO));
                }

                // Page i slides its own texts left as the offset grows, while page i+1 brings its
                // texts in from the right, reaching 0 at offset 1. The title moves at 3x screen
                // width and the body at 1.5x. At width 1080 and offset 0.5, title0 is at -1620 and
                // body0 at -810, while title1 is at +1620 and body1 at +810.
                if (i == 0){
                    IntroItemTxtTitle0.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                    IntroItemTxtBody0.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * SECOND_RATIO));

                    IntroItemTxtTitle1.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                    IntroItemTxtBody1.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * SECOND_RATIO));
                }
                if (i == 1){
                    IntroItemTxtTitle1.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                    IntroItemTxtBody1.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * SECOND_RATIO));
                    if (IntroItemTxtTitle2 != null){
                        IntroItemTxtTitle2.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                        IntroItemTxtBody2.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * SECOND_RATIO));
                    }
                }
                if (i == 2){
                    IntroItemTxtTitle2.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                    IntroItemTxtBody2.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * SECOND_RATIO));
                    if (IntroItemTxtTitle3 != null){
                        IntroItemTxtTitle3.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                        IntroItemTxtBody3.setTranslationX(-(positionOffset - 1) * (SplashScreenActivity.screenWidth * SECOND_RATIO));
                    }
                }
                // The last page has no following page, so only its own texts move.
                if (i == 3){
                    IntroItemTxtTitle3.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * FIRST_RATIO));
                    IntroItemTxtBody3.setTranslationX(-positionOffset * (SplashScreenActivity.screenWidth * SECOND_RATIO));
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Skip only closes this screen.
        rl_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



    }
    /**
     * The px value is truncated. For example, 6 dp at density 2.0 gives 12.
     */
    public int convertDpToPx(float dp){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Binds every view used by the activity and sets fonts and text sizes. It also makes the
     * rotating layout a square 929 reference pixels wide.
     */
    private void findView() {
        rl_skip=(RelativeLayout)findViewById(R.id.rl_skip);
        rl_rotate=(RelativeLayout)findViewById(R.id.rl_rotateCenter);
        // Both sides use getXP so the layout stays square. The left margin centres it: at a width
        // of 1080 the side is 929 and the margin is (1080 - 929) / 2 = 75.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int) getXP(929),(int) getXP(929));
        params.setMargins(((SplashScreenActivity.screenWidth-(int) getXP(929))/2),(int) getYP(129),0,0);
        rl_rotate.setLayoutParams(params);
        IntroLlHollder = (RelativeLayout) findViewById(R.id.IntroLlHollder);

        //Text Tittle
        IntroItemTxtTitle0 = (TextView)findViewById(R.id.IntroItemTxtTitle0);
        IntroItemTxtTitle1 = (TextView)findViewById(R.id.IntroItemTxtTitle1);
        IntroItemTxtTitle2 = (TextView)findViewById(R.id.IntroItemTxtTitle2);
        IntroItemTxtTitle3 = (TextView)findViewById(R.id.IntroItemTxtTitle3);

        IntroItemTxtBody0 = (TextView)findViewById(R.id.IntroItemTxtBody0);
        IntroItemTxtBody1 = (TextView)findViewById(R.id.IntroItemTxtBody1);
        IntroItemTxtBody2 = (TextView)findViewById(R.id.IntroItemTxtBody2);
        IntroItemTxtBody3 = (TextView)findViewById(R.id.IntroItemTxtBody3);

        //Font
        API.setFont(IntroItemTxtTitle0);
        API.setFont(IntroItemTxtTitle1);
        API.setFont(IntroItemTxtTitle2);
        API.setFont(IntroItemTxtTitle3);

        API.setFont(IntroItemTxtBody0);
        API.setFont(IntroItemTxtBody1);
        API.setFont(IntroItemTxtBody2);
        API.setFont(IntroItemTxtBody3);

        //text size
        IntroItemTxtTitle0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.028f));
        IntroItemTxtTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.028f));
        IntroItemTxtTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.028f));
        IntroItemTxtTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.028f));

        IntroItemTxtBody0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.024f));
        IntroItemTxtBody1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.024f));
        IntroItemTxtBody2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.024f));
        IntroItemTxtBody3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(SplashScreenActivity.screenHeight *0.024f));

        //------------------------------------------------------------------------------------------------------------------- Top

        IntroImgStar1 = (ImageView) findViewById(R.id.IntroImgStar1);
        IntroImgStarCurved1 = (ImageView)findViewById(R.id.IntroImgStarCurved1);
        IntroImgMoon1 = (ImageView)findViewById(R.id.IntroImgMoon1);

        IntroVpPager = (ViewPager)findViewById(R.id.IntroVpPager);
        indicator = (CirclePageIndicator) findViewById(R.id.IntroCipTitles);
    }
    /**
     * Scales a reference x value to this screen: 540 on a 720 px wide screen becomes 360.
     */
    float getXP(float widthImg){
        return widthImg / 1080f * SplashScreenActivity.screenWidth;
    }
    /**
     * Same as getXP, but vertical, against a reference height of 1917.
     */
    float getYP(float heightImg){
        return heightImg / 1917f * SplashScreenActivity.screenHeight;
    }

    //----------------------------------------------------------------------------------------------------------- Adapter-Pager
    private class IntroAdapter extends PagerAdapter{
        /**
         * Used only to get the LayoutInflater for each page.
         */
        private Context ctx;

        public IntroAdapter(Context applicationContext) {
            ctx = applicationContext;
        }

        /**
         * Returning POSITION_NONE makes the pager rebuild every page whenever the data set is
         * reported as changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Four pages, matching the four title and body pairs and the i == 0 to 3 branches of
            // the scroll listener.
            return 4;
        }

        @Override
        public Object instantiateItem (ViewGroup container, final int pos){
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The page is inflated with attachToRoot false, so it is added to the container by
            // hand below.
            final View current = inflater.inflate(R.layout.introduce_item, container,false);
            RelativeLayout
                    IntroRlMain = (RelativeLayout) current.findViewById(R.id.IntroRlMain),
                    IntroItemRlCircle = (RelativeLayout) current.findViewById(R.id.IntroItemRlCircle);

            ImageView IntroImgCenter = (ImageView) current.findViewById(R.id.IntroImgCenter);
            // The centre circle is a square 500 reference pixels wide, placed 354 reference pixels
            // from the top of the page.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int) getXP(500),(int) getXP(500));
            params.setMargins(0,(int) getYP(354),0,0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            IntroItemRlCircle.setLayoutParams(params);

            // getCount keeps pos between 0 and 3, so every page gets one of the four images.
            switch (pos){
                case 0:
                    IntroImgCenter.setImageDrawable(getResources().getDrawable(R.mipmap.wth_1));
                    break;
                case 1:
                    IntroImgCenter.setImageDrawable(getResources().getDrawable(R.mipmap.wth_2));
                    break;
                case 2:
                    IntroImgCenter.setImageDrawable(getResources().getDrawable(R.mipmap.wth_3));
                    break;
                case 3:
                    IntroImgCenter.setImageDrawable(getResources().getDrawable(R.mipmap.wth_4));
                    break;
            }
            // The pager shows the page only after it is added, and the returned view is the key
            // that isViewFromObject compares.
            container.addView(current);
            return current;
        }

        /**
         * The object is the view returned by instantiateItem, so removing it from the pager drops
         * the page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, so identity of the view decides the match.
            return view.equals(object);
        }

        @Override
        public Parcelable saveState(){
            // No adapter state is saved, and restoreState does nothing with what it receives.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }


    /**
     * Three times getYP for the same input. getY(421) is 1263 / 1917 of the screen height.
     */
    float getY(float heightImg){
        return (heightImg * 3) / 1917f * SplashScreenActivity.screenHeight;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Google Analytics sees when this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
