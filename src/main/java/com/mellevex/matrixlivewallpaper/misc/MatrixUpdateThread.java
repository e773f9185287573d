/*
 * A render thread draws falling character rain onto a wallpaper surface. The constructor sizes a
 * rows-by-cols grid from the screen and paint metrics, keeps one newest-first character history
 * per column (capped at rows), and gives every cell an index into a static paint list that all
 * instances share. run can first play a typed intro while holding the holder lock, then loops:
 * lock a canvas, advance the characters and their paint indices one row unless touch mode is on,
 * draw every cell, sleep, and post. The UI thread drives touch highlighting through addTouchCoords
 * and removeTouchCoords and ends the loop with stopThread.
 */
package com.mellevex.matrixlivewallpaper.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.SurfaceHolder;

import com.mellevex.matrixlivewallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

public class MatrixUpdateThread extends Thread {

    // Thread variabless
    boolean isSettingsMode;
    /**
     * While true, frames are redrawn without advancing the rain; addTouchCoords sets it from
     * PAUSE_ON_TOUCH.
     */
    boolean isTouchMode;
    boolean playIntro;
    // Main variables
    float touchX, touchY;

    Context context;

    SurfaceHolder holder;

    // Same for all instances
    static ArrayList<Paint> variantPaints;


    int[] screenDim;

    // Paint and its variable properties
    Paint mainPaint;

    float charSize;

    float gapVertical, gapHorizontal;

    /**
     * Filled by Utils.calcNumCharCells; rows also caps each column's history, so a column holds
     * exactly one entry per visible row.
     */
    int rows, cols;

    /**
     * Per-column chance that a step pushes a blank instead of a character, refilled from a
     * Gaussian.
     */
    double[] columnProbEmpty;

    float touchEffectRange;

    /**
     * Square highlight area around the last touch, or null when there is none; the UI thread
     * writes it and run reads it once per frame.
     */
    Rect touchRegion;

    /**
     * One list per column, where index 0 is the top row, so each new character appears at the top
     * and older ones fall one row.
     */
    ArrayList<FixedSizeArrayList<String>> matrixSource;

    ArrayList<String> asciiCodes;

    /**
     * Cell width at [0] and height at [1], used by the x and y layout formulas.
     */
    float[] charWH;

    int counter;

    long frameDelay;

    Paint touchPaint;

    /**
     * The locked canvas shared by run, the intro and the glitch; run's finally posts it only when
     * it is non-null.
     */
    Canvas canvas;

    /**
     * charPaintId.get(col).get(row) is an index into variantPaints and rotates with the rows so
     * shades follow their characters.
     */
    ArrayList<ArrayList<Integer>> charPaintId;

    ThreadLocalRandom random;

    Paint glowPaint;

    MatrixUpdateThreadInterface parent;

    boolean isRunAllowed = true;

    /**
     * Order matters: charSize is assigned inside the mainPaint call before glowPaint uses it,
     * mainPaint must exist before the grid is measured, and rows and cols must be known before the
     * column lists and paint ids are built. Passing initPaintVariants true drops the shared paints
     * so they are rebuilt at the current charSize; passing false loads preferences first.
     */
    public MatrixUpdateThread(Context context, SurfaceHolder holder, int[] screenDim, boolean playIntro,
                              boolean initPaintVariants, MatrixUpdateThreadInterface parent) {
        this.context = context;
        // Load variable properties from pref
        if (!initPaintVariants) Utils.loadVariablesFromPref(context);

        this.holder=holder;
        this.random = ThreadLocalRandom.current();
        this.screenDim = screenDim;
        // Main paint
        mainPaint = Utils.getNormalGreenPaint(context,  (charSize=Utils.spToPx(Constants.CHAR_SIZE_SP,context)),
                Color.WHITE);
        glowPaint = Utils.getGlowGreenPaint(context, charSize);
        gapVertical = Utils.dpToPx(Constants.GAP_VERTICAL_DP,context);
        gapHorizontal = Utils.dpToPx(Constants.GAP_HORIZONTAL_DP,context);
        int[] rowCols = Utils.calcNumCharCells(mainPaint, screenDim[0], screenDim[1], gapHorizontal, gapVertical);
        rows = rowCols[0];
        cols = rowCols[1];
        columnProbEmpty = new double[cols];
        // The first fill uses mean 0.5 and std 0.2, while later refills use GAUSSIAN_PROB_MEAN and
        // GAUSSIAN_PROB_STD (0.25 and 0.1 by default).
        Utils.fillGaussian(0.5f, 0.2f, columnProbEmpty, random);
        touchEffectRange = Utils.dpToPx(Constants.TOUCH_EFFECT_RANGE,context);
        initMatrixSrcCollection(rows, cols);
        asciiCodes = new ArrayList<>();
        Utils.initAsciiCodes(asciiCodes);
        charWH = Utils.getCharSize(mainPaint);
        counter = 0;
        frameDelay = Utils.getTimeDelayFromFPS(Constants.FPS);
        this.playIntro = playIntro;
        this.parent = parent;
        if(initPaintVariants) MatrixUpdateThread.variantPaints = null;
        initPaintVariants();
    }

    public void setRunAllowed(boolean b){
        isRunAllowed = b;
    }

    /**
     * Runs the optional intro, then repeats the frame loop until isRunAllowed is cleared.
     */
    @Override
    public void run() {
        // ThreadLocalRandom seeds the thread that calls current(), so the render thread asks too.
        random = ThreadLocalRandom.current();
        // The intro finishes before the first rain frame, and holding the holder lock shuts out
        // any other code that synchronizes on the same holder.
        if(playIntro) {
            synchronized (holder){
                playIntroAnimation();
            }
        }


        // Row and column of up to three glowing cells, where -1 means none. Each frame a cell
        // either jumps to a random spot or moves down one row, and once it passes the last row it
        // matches no cell until it jumps again.
        int c1Row=-1, c2Row=-1, c3Row=-1;
        int c1Col= -1, c2Col=-1, c3Col=-1;

        while(isRunAllowed){
            try {
                try {

                    canvas = getCanvas(holder);
                    // continue still runs the finally, which posts nothing because the canvas is
                    // null, and it skips the sleep, so a valid surface is retried at once;
                    // stopThread clears isRunAllowed so the loop ends after this pass.
                    if (canvas == null) {
                        // Surface is still valid, so only this frame is skipped
                        if (holder.getSurface().isValid()) continue;
                        stopThread();
                    }
                    synchronized (holder) {
                        canvas.drawColor(Color.BLACK);
                        // The glitch draws and posts its own six frames, starting with this
                        // already-locked canvas. The continue skips the sleep, and the finally
                        // has no canvas left to post.
                        if (Constants.GLITCH_DEJA_VU &&  random.nextFloat() < Constants.GLITCH_DEJA_VU_PROB) {

                            playGlitchDejaVu();
                            canvas = null;
                            continue;

                        } else if (!isTouchMode) {

                            // About every 0.55 s on average at 18 FPS (1 / (0.1 × 18)), the blank
                            // chances are redrawn so columns thin out and fill in over time.
                            if (random.nextFloat() < 0.1) {
                                Utils.fillGaussian(Constants.GAUSSIAN_PROB_MEAN, Constants.GAUSSIAN_PROB_STD,
                                        columnProbEmpty, random);
                            }
                            // A standard Gaussian falls below -0.9 about 18% of the time and below
                            // -0.999 about 16% of the time. The rows / 2 and rows / 3 bounds need
                            // at least 2 and 3 rows, since nextInt rejects 0.
                            if (random.nextGaussian() < -0.9) {
                                c1Row = random.nextInt(rows / 2);
                                c1Col = random.nextInt(cols);
                            } else c1Row += 1;
                            if (random.nextGaussian() < -0.999) {
                                c2Row = random.nextInt(rows / 3);
                                c2Col = random.nextInt(cols);
                            } else c2Row += 1;
                            if (random.nextGaussian() < -0.999) {
                                c3Row = random.nextInt(rows / 3);
                                c3Col = random.nextInt(cols);
                            } else c3Row += 1;

                            // The new characters go in at index 0 and the paint ids rotate by one,
                            // so both shift down together and each character keeps its shade as it
                            // falls.
                            updateMatrix();
                            rotatePaintIds();
                        }

                        // Read once, as the UI thread may clear it while this frame is drawn.
                        Rect touchRegion = this.touchRegion;
                        for (int i = 0; i < rows; i++) {
                            // Baselines step by cell height plus gap; with a 20 px height and an 8
                            // px gap, row 0 sits at y = 8 and row 1 at y = 36.
                            float y = (i * charWH[1]) + (gapVertical * (i + 1));
                            for (int j = 0; j < cols; j++) {
                                // The first column is pulled left by half a cell; with a 10 px
                                // width and a 40 px gap, column 0 sits at x = 35 and column 1 at x
                                // = 90.
                                float x = (j * charWH[0]) + (gapHorizontal * (j + 1)) - (j == 0 ? charWH[0] / 2 : 0);


                                Paint paint;

                                // && binds tighter than ||, so each pair is tested as a unit. Glow
                                // cells win first, then cells whose text origin lies in the touch
                                // square, and otherwise the cell's stored variant is used.
                                if (i == c1Row && j == c1Col || i == c2Row && j == c2Col || i == c3Row && j == c3Col) {
                                    paint = glowPaint;
                                } else if (touchRegion != null && touchRegion.contains((int) x, (int) y)) {
                                    paint = glowPaint;
                                } else paint = variantPaints.get(charPaintId.get(j).get(i));
                                // Rows past a column's history get an empty string, so lower rows
                                // stay blank until enough steps have been pushed.
                                canvas.drawText(matrixSource.get(j).get(i), x, y, paint);
                            }
                        }

                    }

                    // The sleep runs before the finally posts the frame, so each frame appears on
                    // screen frameDelay after it is drawn.
                    Thread.sleep(frameDelay);
                } catch (Exception e) {
                    // This also catches the InterruptedException from stopThread's interrupt; that
                    // stop has already cleared isRunAllowed, so the loop exits even while the
                    // surface is valid.
                    if (!holder.getSurface().isValid()) {
                        stopThread();
                    }
                }
            } finally {
                try {
                    // Post the frame if the holder is still there and a canvas is locked
                    if (holder != null && canvas != null) {
                        // Posting in finally releases the canvas lock even when drawing threw.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                // Catch the SurfaceHolder IllegalArgumentException without having
                // to check the SurfaceHolder.Surface .isValid() boolean.
                catch (Exception e) {
                    if (holder == null || !holder.getSurface().isValid()) {
                        stopThread();
                    }
                }
            }

            if (++counter >= rows) counter = 0;

            if (-1 > rows) {
                touchX = -1;
                touchY = -1;
            }
        }
    }

    private void updateMatrix() {
        for(int i=0;i<cols;i++){
            // When a character has no glyph on API 23+, i-- retries the same column with a fresh
            // blank roll and a fresh character.
            if(random.nextFloat() < columnProbEmpty[i] ) {
                matrixSource.get(i).add("");
            }
            else{
                String c = getRandomChar();
                boolean isGlyphSupported = true;
                // Check if the current phone has glyph support
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isGlyphSupported = glowPaint.hasGlyph(c);
                }

                if(!isGlyphSupported) i--;
                else matrixSource.get(i).add(c);
            }

        }
    }


    private String getRandomChar(){
        return asciiCodes.get(random.nextInt(asciiCodes.size()));
    }



    /**
     * Builds a square reaching touchEffectRange on each side; with a 110 px range, a touch at
     * (500, 800) gives Rect(390, 690, 610, 910). The highlight always applies, but freezing the
     * rain depends on PAUSE_ON_TOUCH.
     */
    public void addTouchCoords(float x, float y){
        touchX = x;
        touchY = y;
        touchRegion= new Rect((int)(touchX - touchEffectRange),
                (int)(touchY - touchEffectRange),
                (int)(touchX + touchEffectRange),
                (int)(touchY + touchEffectRange));
        isTouchMode = Constants.PAUSE_ON_TOUCH;

    }

    /**
     * Clears the highlight and touch mode so the next frame resumes advancing.
     */
    public void removeTouchCoords(){
        touchX = -1;
        touchY = -1;
        touchRegion = null;
        isTouchMode = false;
    }

    /**
     * The interrupt wakes any sleep in the frame loop, the intro or the glitch, so the stop takes
     * effect without waiting out a delay.
     */
    public void stopThread(){
        setRunAllowed(false);
        this.interrupt();
    }

    /**
     * Draws a blinking cursor, types welcome_text1, clears the screen, blinks again and types
     * welcome_text2, then calls parent.introShown. Any exception, including an interrupt or a null
     * canvas, ends the intro silently without that call.
     */
    private void playIntroAnimation(){

        String text1 = context.getString(R.string.welcome_text1);
        String text2 = context.getString(R.string.welcome_text2);
        float introCharSize = Utils.spToPx(Constants.INTRO_CHAR_SIZE_SP,context);
        Paint charPaint = Utils.getIntroPaint(context,introCharSize);
        Paint cursorPaint = Utils.getCursorPaint(context);
        float[] charSizes = Utils.getCharSize(charPaint);
        float gapHoriz = Utils.dpToPx(Constants.INTRO_CHAR_HORIZONTAL_GAP_DP,context);
        // The cursor box is 4 px wider and 15 px taller than one character.
        float[] cursorWH = new float[]{charSizes[0]+4,charSizes[1]+15};
        float margin = Utils.dpToPx(Constants.INTRO_MARGIN_DP,context);
        RectF cursor = new RectF(margin,margin,margin+cursorWH[0],margin+cursorWH[1]);
        try {



            // Five frames 500 ms apart alternate black, cursor, black, cursor, black.
            for(int i=0;i<5;i++){
                canvas = getCanvas(holder);
                if(i%2==0) canvas.drawColor(Color.BLACK);
                else canvas.drawRoundRect(cursor,4,4,cursorPaint);
                holder.unlockCanvasAndPost(canvas);
                Thread.sleep(500);
            }

            // First welcome text
            for(int i = 0; i< text1.length()*2; i++){
                // Each character takes two 50 ms frames: even frames put the cursor flush after
                // the text and odd frames push it out by gapHoriz, so a 10-character text types in
                // 20 frames, about 1 s.
                canvas = getCanvas(holder);
                canvas.drawColor(Color.BLACK);
                if(i%2==0) {

                    // The baseline sits one character height plus 5 px below the margin, so the
                    // text lines up inside the cursor box, whose top is at the margin.
                    canvas.drawText(text1.substring(0, (i/2)+1), margin, charSizes[1]+margin+5, charPaint);
                    float l = margin + charPaint.measureText(text1.substring(0, (i / 2) + 1));
                    cursor.set(l,margin,l+cursorWH[0],margin+cursorWH[1]);
                    canvas.drawRoundRect(cursor,4,4,cursorPaint);
                }
                else {
                    canvas.drawText(text1.substring(0, (i/2)+1), margin, charSizes[1]+margin+5, charPaint);
                    float l = margin + gapHoriz + charPaint.measureText(text1.substring(0, (i / 2) + 1));
                    cursor.set(l,margin,l+cursorWH[0],margin+cursorWH[1]);
                    canvas.drawRoundRect(cursor,4,4,cursorPaint);
                }
                holder.unlockCanvasAndPost(canvas);
                Thread.sleep(50);
            }

            Thread.sleep(2000);

            // The cursor is reset to the start position and the screen cleared twice, 170 ms
            // apart, before the second blink.
            cursor = new RectF(margin,margin,margin+cursorWH[0],margin+cursorWH[1]);
            canvas = getCanvas(holder);
            canvas.drawColor(Color.BLACK);
            holder.unlockCanvasAndPost(canvas);
            Thread.sleep(170);

            canvas = getCanvas(holder);
            canvas.drawColor(Color.BLACK);
            holder.unlockCanvasAndPost(canvas);

            for(int i=0;i<5;i++){
                canvas = getCanvas(holder);
                if(i%2==0) canvas.drawColor(Color.BLACK);
                else canvas.drawRoundRect(cursor,4,4,cursorPaint);
                holder.unlockCanvasAndPost(canvas);
                Thread.sleep(500);
            }
            // Second welcome text
            for(int i = 0; i< text2.length()*2; i++){
                canvas = getCanvas(holder);
                canvas.drawColor(Color.BLACK);
                if(i%2==0) {

                    canvas.drawText(text2.substring(0, (i/2)+1), margin, charSizes[1]+margin+5, charPaint);
                    float l = margin + charPaint.measureText(text2.substring(0, (i / 2) + 1));
                    cursor.set(l,margin,l+cursorWH[0],margin+cursorWH[1]);
                    canvas.drawRoundRect(cursor,4,4,cursorPaint);
                }
                else {
                    canvas.drawText(text2.substring(0, (i/2)+1), margin, charSizes[1]+margin+5, charPaint);
                    float l = margin + gapHoriz + charPaint.measureText(text2.substring(0, (i / 2) + 1));
                    cursor.set(l,margin,l+cursorWH[0],margin+cursorWH[1]);
                    canvas.drawRoundRect(cursor,4,4,cursorPaint);
                }
                holder.unlockCanvasAndPost(canvas);
                // A period holds its frame for 150 ms instead of 50 ms, giving a typed pause at
                // sentence ends.
                char c = text2.charAt(i/2);
                if(c=='.'){
                    Thread.sleep(150);
                }
                else  Thread.sleep(50);
            }

            Thread.sleep(2000);

            parent.introShown();
        }
        catch (Exception e){

        }
    }


    /**
     * Returns null when the holder is missing or the surface is invalid, and a
     * hardware-accelerated canvas on API 26 and up. Each non-null result must be released with
     * unlockCanvasAndPost.
     */
    private Canvas getCanvas(SurfaceHolder holder){
        // Check if the holder is valid
        if(holder == null || !holder.getSurface().isValid()) return null;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return holder.lockHardwareCanvas();
        }
        else return holder.lockCanvas();
    }

    private void initMatrixSrcCollection(int rows, int cols){
        if(matrixSource == null) matrixSource = new ArrayList<>();
        // Each column is capped at rows entries, so the oldest character drops off the bottom as a
        // new one is pushed on top.
        for(int i=0;i<cols;i++) matrixSource.add(new FixedSizeArrayList<String>(rows));

    }

    // Set when the intro needs to be played

    public void showIntro(boolean b){ this.playIntro = b; }

    public void settingsMode(boolean settingsMode) {
        this.isSettingsMode = settingsMode;
    }



    // Init paint variants from the green color shades
    public void initPaintVariants() {

        // The paint list is static, so a later instance reuses paints sized for the first one and
        // only builds its own cell ids.
        if(MatrixUpdateThread.variantPaints!=null){ fillCharPaintId(); return; }
        MatrixUpdateThread.variantPaints = new ArrayList<>();
        int[] greenColors = new int[]{R.color.green1,R.color.green2,R.color.green3, R.color.green4};
        for(int i=0;i<Constants.NUM_PAINT_VARIANTS;i++){
            int color = context.getResources().getColor(greenColors[i]);

            MatrixUpdateThread.variantPaints.add(Utils.getNormalGreenPaint(context,charSize,color));

        }
        // The white mainPaint goes last, so with four shades the list holds five paints and index
        // 4 draws white.
        MatrixUpdateThread.variantPaints.add(mainPaint);
        fillCharPaintId();
    }

    /**
     * Gives every cell a random index from 0 to variantPaints.size() - 1. On reuse the existing
     * column lists are cleared and refilled rather than recreated.
     */
    private void fillCharPaintId() {
        // Randomly set paint properties to characters
        if(charPaintId == null) {
            charPaintId = new ArrayList<>();

            for (int i = 0; i < cols; i++) {
                charPaintId.add(new ArrayList<Integer>());
            }
        }
        else{
            for(ArrayList<Integer> charIds:charPaintId) charIds.clear();
        }
        for(int i=0; i<cols;i++)
            for(int j=0;j<rows;j++){
                charPaintId.get(i).add(random.nextInt(variantPaints.size()));
            }
    }

    private void rotatePaintIds(){
        for(ArrayList<Integer> charIds : charPaintId){
            // Rotating by 1 moves the last id to the front, so [a, b, c] becomes [c, a, b],
            // matching the column list's add at index 0 and drop from the end.
            Collections.rotate(charIds,1);
        }
    }

    /**
     * Plays six frames with blank chances near 0.8, alternating the second variant and the white
     * paint, and each frame holds 300 to 999 ms. Frame 0 reuses the canvas run already locked;
     * later frames lock their own. Afterwards the blank chances are refilled from the normal
     * Gaussian settings.
     */
    private void playGlitchDejaVu(){
        for(int j=0; j<6;j++){
            Utils.fillGaussian(0.8f, 0.1f, columnProbEmpty, random);
            updateMatrix();
            if(j!=0) canvas = getCanvas(holder);
            canvas.drawColor(Color.BLACK);
            for(int i = 0; i< rows; i++){
                float y = (i*charWH[1]) + (gapVertical * (i+1));
                for(int k=0;k< cols;k++){
                    float x = (k*charWH[0]) + (gapHorizontal*(k+1)) - (k==0 ? charWH[0]/2 : 0);
                    // Index 1 exists whenever NUM_PAINT_VARIANTS is at least 1, since mainPaint is
                    // appended after the shades.
                    Paint paint = j % 2 ==0 ? variantPaints.get(1) : mainPaint;
                    canvas.drawText(matrixSource.get(k).get(i), x, y, paint);
                }
            }
            holder.unlockCanvasAndPost(canvas);
            try {
                Thread.sleep(random.nextInt(700) + 300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // A stop interrupted the glitch: end it so the thread can stop.
                break;
            }
        }
        Utils.fillGaussian(Constants.GAUSSIAN_PROB_MEAN, Constants.GAUSSIAN_PROB_STD, columnProbEmpty, random);

    }

    /**
     * Callback to the owner, invoked on the render thread once the intro has run to the end.
     */
    public interface MatrixUpdateThreadInterface{
        public void introShown();
    }
}
