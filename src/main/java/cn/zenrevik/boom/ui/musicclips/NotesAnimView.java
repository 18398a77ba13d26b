/*
 * Animates music-note icons that rise from the bottom centre of the view and drift toward a random
 * point near the top-left, fading in and out. start creates the note list and runs an endlessly
 * repeating animator. Each tick emits at most one note per second, moves every note along a
 * quadratic curve, then redraws. Finished notes go to a reuse pool, and stop clears both lists and
 * cancels the animator.
 */
package cn.zenrevik.boom.ui.musicclips;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.boom.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class NotesAnimView extends View {

    /**
     * Supplies the bitmap for each newly emitted or reused note.
     */
    public static interface BitmapProvider {
        public Bitmap getBitmap();
    }

    /**
     * One note in flight; progress runs 0 to 1 along the curve, and x, y hold the current drawn
     * centre.
     */
    public class Note {
        public float startX, startY, endX, endY;
        public PointF controlPoint;
        public float progress = 0;
        public float x, y;
        public Bitmap bitmap;

        public Note(float x, float y, float mEndX, float mEndY, PointF controlPoint,
                Bitmap bitmap) {
            endX = mEndX;
            endY = mEndY;
            this.x = x;
            this.y = y;
            startX = x;
            startY = y;
            this.controlPoint = controlPoint;
            this.bitmap = bitmap;
        }

        /**
         * Clears the bitmap; emitNote assigns a fresh one when the note is reused, while its
         * start, end and control point are kept.
         */
        public void reset() {
            progress = 0;
            x = startX;
            y = startY;
            bitmap = null;
        }
    }

    /**
     * Null until start is called; onDraw checks for this.
     */
    protected  ArrayList<Note> notes;
    protected final Random random = new Random();
    protected ArrayList<Note> recycledNotes = new ArrayList<>();
    private Paint paint;
    protected PointF startPoint, controlPoint;
    private int width, height;
    /**
     * Static, so all instances share the two decoded icons; each is decoded only once, on first
     * use.
     */
    private static Bitmap noteBitmap1;
    private static Bitmap noteBitmap2;
    private int iconIndex;
    private ValueAnimator animator;
    private long lastEmitTime = 0;
    private BitmapProvider bitmapProvider;
    private boolean started = true;
    public NotesAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NotesAnimView(Context context) {
        this(context,null);
    }

    public NotesAnimView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Start is the bottom centre and the control point sits at the left edge, mid-height; e.g.
        // 400x800 gives start (200, 800) and control (0, 400).
        startPoint = new PointF(width / 2, height);
        controlPoint = new PointF();
        controlPoint.x = 0;
        controlPoint.y = height / 2;
    }

    private void init(Context context){

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The animated value is never read; with infinite repeats the animator only serves as a
        // per-frame tick for emit, update and redraw.
        animator = ObjectAnimator.ofFloat(0,1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            emitNote();
            updateNotes();
            postInvalidate();
        });

        // The default provider alternates between the two icons on each call.
        setBitmapProvider(() -> {
            if(iconIndex==0){
                iconIndex=1;
                if(noteBitmap1==null) {
                    noteBitmap1 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.video_plau_anim_notes_icon1);
                }
                return noteBitmap1;
            }else {
                iconIndex=0;
                if(noteBitmap2==null){
                    noteBitmap2 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.video_plau_anim_notes_icon2);
                }
                return noteBitmap2;
            }

        });
    }
    private void emitNote(){
        // Emits at most once per 1000 ms; with lastEmitTime at 0, the first tick after start emits
        // at once.
        if(System.currentTimeMillis() - lastEmitTime >1000){
            lastEmitTime = System.currentTimeMillis();
        }else {
            return;
        }
        Note note;
        // A pooled note keeps the end point picked when it was first created; only its bitmap is
        // renewed.
        if (recycledNotes.size() > 0) {
            note = recycledNotes.get(0);
            recycledNotes.remove(0);
            note.bitmap = getShowBitmap();
        } else {
            note = createNote();
        }
        notes.add(note);
        // Above 10 notes the oldest is dropped and not returned to the pool.
        if (notes.size() > 10) {
            // 防止集合过大
            notes.remove(0);
        }
    }
    private Bitmap getShowBitmap(){
        return bitmapProvider != null ? bitmapProvider.getBitmap() : noteBitmap1;
    }
    private void updateNotes(){
        Iterator<Note> iterator = notes.iterator();
        while(iterator.hasNext()) {
            Note note = iterator.next();
            // Quadratic Bezier (1-t)^2*P0 + 2(1-t)t*P1 + t^2*P2, using the current startPoint; at
            // progress 0.5 the weights are 0.25, 0.5 and 0.25.
            float t = 1.0f - note.progress;
            float f = t * t;
            float t2 = 2.0f * t * note.progress;
            float mt2 = note.progress * note.progress;
            note.x = startPoint.x * f + t2 * note.controlPoint.x +
                    note.endX * mt2;
            note.y = f * startPoint.y + t2 * note.controlPoint.y +
                    note.endY * mt2;
            // 0.005 per tick means 200 ticks to finish, about 3.3 s if ticks come 60 times a
            // second.
            note.progress += 0.005f;
            // The note is removed through the iterator, then pooled and reset so its next trip
            // starts from the start point.
            if (note.progress >= 1) {
                Note finalNote = note;
                iterator.remove();
                // 循环利用，避免频繁创建Note
                recycledNotes.add(finalNote);
                finalNote.reset();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    /**
     * Must be called before ticks arrive, because emitNote adds to notes without a null check.
     */
    public void start(){
        if(notes==null){
            notes = new ArrayList<>();
        }
        animator.start();
    }

    public void stop(){
        if(notes!=null){
            notes.clear();
        }
        if(recycledNotes!=null){
            recycledNotes.clear();
        }
        // Resetting the emit time makes the next start emit a note on its first tick.
        lastEmitTime = 0;
        animator.cancel();
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(notes==null || notes.size()==0){
            return;
        }
        for (Note note : notes) {
            // Alpha ramps up over progress 0 to 0.3 and down over 0.7 to 1; e.g. progress 0.15 or
            // 0.85 both give 127.
            if (note.progress < 0.5) {
                paint.setAlpha((int) (255 * Math.min(1, note.progress / 0.3f)));
            } else {
                paint.setAlpha((int) (255 * Math.min(1, (1 - note.progress) / 0.3f)));
            }
            // Notes without a usable bitmap are skipped, but they keep moving.
            if(note.bitmap!=null && !note.bitmap.isRecycled()) {
                // Offset by half the bitmap size so the image is centred on the note's point.
                canvas.drawBitmap(note.bitmap, note.x - note.bitmap.getWidth() / 2, note.y - note.bitmap.getHeight() / 2, paint);
            }
        }
    }
    protected Note createNote(){
        // Fallback for when onSizeChanged has not yet set a start point, based on the measured
        // size.
        if(startPoint==null){
            startPoint = new PointF(getMeasuredWidth() / 2, getMeasuredHeight() - height);
        }
        Bitmap bitmap = getShowBitmap();
        PointF endPoint = getEndPoint();
        // Every note shares the same controlPoint object; a later size change replaces the field,
        // but existing notes keep the old point.
        return new Note(startPoint.x, startPoint.y, endPoint.x + bitmap.getWidth() / 2,
                endPoint.y + bitmap.getHeight() / 2, controlPoint, bitmap);
    }
    private PointF getEndPoint() {
        PointF endPoint = new PointF();
        // End x is random in [paddingLeft, paddingLeft + width/8), e.g. 0 to 50 plus padding for
        // width 400; y is the top edge.
        endPoint.x = random.nextFloat() * width / 8 + getPaddingLeft();
        endPoint.y = 0;
        return endPoint;
    }
}
