/*
 * Builds a spelling exercise on a card: the letters of the word are shuffled into two rows of
 * movable tiles, and the user moves them into a row of drop cells, which carries on into a second
 * row past eight letters, while the word's main translation is shown as the prompt. inflateTest
 * must run before setTest, because setTest uses every view that inflateTest looks up. Tapping a
 * tile animates it to the first empty cell or back to a tile row, and dragging goes through
 * MyDragListener. Once both tile rows are empty the submit button appears, and its handler reads
 * the cells in order and passes the string to check.
 */
package com.evnedor.android.flow.cardflow.tests;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class WordTestConstructor extends WordTest {

    /**
     * The two drop-cell rows (first eight letters, then the rest) and the two rows that hold tiles
     * not yet placed.
     */
    LinearLayout linearLayoutConstructor, linearLayoutConstructorAdditional, linearLayoutConstructorMovables;
    LinearLayout linearLayoutConstructorMovablesAdditional;
    /**
     * Root of the test layout; its second child shows the prompt, and it is invalidated on each
     * animation frame so moving tiles redraw.
     */
    RelativeLayout relativeLayoutWordConstructor;
    Button buttonSubmitConstructor;
    TextView buttonDontKnow;

    public WordTestConstructor(EasyWordTestCard card) {
        super(card);
    }

    @Override
    public View inflateTest() {
        // The generic card frame is inflated first, and the constructor layout is attached into
        // its main layout, so all lookups below search the combined tree.
        ViewGroup cardView = (ViewGroup) getCard().getInflater().inflate(R.layout.card, getCard(), false);
        getCard().getInflater().inflate(R.layout.card_test_word_constructor, (ViewGroup) cardView.findViewById(R.id.card_main_layout), true);
        linearLayoutConstructor = (LinearLayout) cardView.findViewById(R.id.word_cells_layout);
        linearLayoutConstructorAdditional = (LinearLayout) cardView.findViewById(R.id.word_cells_layout_additional);
        linearLayoutConstructorMovables = (LinearLayout) cardView.findViewById(R.id.word_cells_layout_movables);
        linearLayoutConstructorMovablesAdditional = (LinearLayout) cardView.findViewById(R.id.word_cells_layout_movables_additional);
        relativeLayoutWordConstructor = (RelativeLayout) cardView.findViewById(R.id.main_rl);
        buttonSubmitConstructor = (Button) cardView.findViewById(R.id.button_submit_constructor);
        buttonDontKnow = (TextView) cardView.findViewById(R.id.dont_know_button);
        return cardView;
    }

    @Override
    public void setTest() {
        buttonDontKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testClickedDontKnow();
            }
        });

        // Clears every row so that running setTest again on the same views does not stack old
        // cells and tiles.
        linearLayoutConstructor.removeAllViews();
        linearLayoutConstructorAdditional.removeAllViews();
        linearLayoutConstructorMovables.removeAllViews();
        linearLayoutConstructorMovablesAdditional.removeAllViews();

        String original = getWord().original;

        TextView textViewWordConstructor = (TextView) relativeLayoutWordConstructor.getChildAt(1);
        textViewWordConstructor.setText(getWord().mainTranslation);

        int fieldMargins = Assistant.getPixelsFromDp(5.0F, mContext);

        // spreads the inset drawable variants evenly over the cells of the word
        float diff = 9.0F / (original.length() - 1.0F);
        if (original.length() == 1) {
            diff = 1.0F;
        }

        // At most eight drop cells go in the first row. For a five-letter word diff is 9 / 4 =
        // 2.25, so the cells use variants 1, 3, 5, 7 and 10. A one-letter word would divide by
        // zero, which is why diff is reset to 1 above.
        for(int i = 0; i < 8 && i < original.length(); i++) {
            FrameLayout new_drop_cell = new FrameLayout(mContext);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    Assistant.getPixelsFromDp(66.0F, mContext));
            new_drop_cell.setLayoutParams(lp);
            new_drop_cell.setOnDragListener(new MyDragListener());
            new_drop_cell.setBackgroundResource(mContext.getResources().getIdentifier("test_constructor_field_inset_" + (int)(1.0F + i*diff), "drawable", mContext.getPackageName()));
            linearLayoutConstructor.addView(new_drop_cell);
        }
        // Only words longer than eight letters get cells here; at exactly eight the loop runs zero
        // times. For ten letters diff is 1, so these two cells take variants 9 and 10.
        if(original.length() >= 8) {
            for(int i = 0; i < original.length() - 8; i++) {
                FrameLayout new_drop_cell = new FrameLayout(mContext);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        Assistant.getPixelsFromDp(66.0F, mContext));
                new_drop_cell.setLayoutParams(lp);
                new_drop_cell.setOnDragListener(new MyDragListener());
                // Cell i of this row is letter i + 8 of the word, so the variants go on from the
                // first row's.
                new_drop_cell.setBackgroundResource(mContext.getResources().getIdentifier("test_constructor_field_inset_" + (int)(1.0F + (i + 8)*diff), "drawable", mContext.getPackageName()));

                linearLayoutConstructorAdditional.addView(new_drop_cell);
            }
        }

        // The tiles are split so the first row gets the larger half: seven letters give row2 = 3
        // and row1 = 4.
        ArrayList<View> letters_test_elements = new ArrayList<>();
        int row2 = original.length() / 2;
        int row1 = original.length() - row2;
        for (int i=0; i < original.length(); i++)
        {
            View letter_cell;
            // The inflation root only supplies LinearLayout params for the tile; which row it
            // finally lands in is decided after the shuffle below.
            if (i < row1){
                letter_cell = getCard().getInflater().inflate(R.layout.card_test_word_constructor_cell,  linearLayoutConstructorMovables, false);
            }
            else {
                letter_cell = getCard().getInflater().inflate(R.layout.card_test_word_constructor_cell,  linearLayoutConstructorMovablesAdditional, false);
            }
            ((TextView) letter_cell.findViewById(R.id.cell_letter)).setText(original.subSequence(i, i+1));

            letter_cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dragged view itself is passed as local state, which MyDragListener reads
                    // to find and move the tile. The tile is hidden so only its shadow shows while
                    // dragging.
                    ClipData data = ClipData.newPlainText("", ((TextView) ((ViewGroup)v).getChildAt(0)).getText());
                    ConstructorDragShadowBuilder shadowBuilder = new ConstructorDragShadowBuilder(v);

                    v.startDrag(data, shadowBuilder, v, 0);
                    v.setVisibility(View.INVISIBLE);
                    return true;
                }
            });
            letter_cell.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // A tile whose parent is a FrameLayout is sitting in a drop cell, so a tap
                    // sends it back. The first tile row is refilled up to row1 tiles before the
                    // second is used, and the submit button is hidden because a cell is now empty.
                    if((v.getParent() instanceof FrameLayout))
                    {
                        if(buttonSubmitConstructor.getVisibility() == View.VISIBLE)
                            buttonSubmitConstructor.setVisibility(View.GONE);

                        if (linearLayoutConstructorMovables.getChildCount() < row1) {
                            animateLetterBack(v, linearLayoutConstructorMovables);
                        } else {
                            animateLetterBack(v, linearLayoutConstructorMovablesAdditional);
                        }
                        return;
                    }
                    // Otherwise the tile goes to the first empty drop cell, searching the first
                    // row and then the second. animateLetterToItsCell detaches the tile before the
                    // row counts below are read, so placing the last tile sees both rows empty and
                    // shows submit.
                    boolean added = false;
                    for (int i=0; i < linearLayoutConstructor.getChildCount();i++) {
                        if (((ViewGroup)linearLayoutConstructor.getChildAt(i)).getChildCount() == 0)
                        {
                            animateLetterToItsCell(v, (ViewGroup)linearLayoutConstructor.getChildAt(i));
                            if (linearLayoutConstructorMovables.getChildCount() == 0 && linearLayoutConstructorMovablesAdditional.getChildCount() == 0){
                                buttonSubmitConstructor.setVisibility(View.VISIBLE);

                                buttonSubmitConstructor.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        constructorTestOnClickSubmit();
                                    }
                                });
                            }
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        for (int i=0; i < linearLayoutConstructorAdditional.getChildCount();i++) {
                            if (((ViewGroup)linearLayoutConstructorAdditional.getChildAt(i)).getChildCount() == 0)
                            {
                                animateLetterToItsCell(v, (ViewGroup)linearLayoutConstructorAdditional.getChildAt(i));
                                if (linearLayoutConstructorMovables.getChildCount() == 0 && linearLayoutConstructorMovablesAdditional.getChildCount() == 0){
                                    buttonSubmitConstructor.setVisibility(View.VISIBLE);

                                    buttonSubmitConstructor.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            constructorTestOnClickSubmit();
                                        }
                                    });
                                }
                                break;
                            }
                        }
                    }
                }
            });
            // Margins are set on the params produced by inflating against a LinearLayout, so the
            // cast holds at this point.
            letter_cell.setBackgroundResource(R.drawable.test_constructor_card);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)letter_cell.getLayoutParams();
            lp.setMargins(fieldMargins, fieldMargins, fieldMargins, fieldMargins);
            letter_cell.setLayoutParams(lp);

            letters_test_elements.add(letter_cell);
        }

        // Shuffling happens after each tile's text and listeners are set, so a tile's row depends
        // only on its shuffled position.
        Collections.shuffle(letters_test_elements);

        for (int i=0; i < row1;i++) {
            linearLayoutConstructorMovables.addView(letters_test_elements.get(i));
        }
        for (int i=row1; i < original.length();i++) {
            linearLayoutConstructorMovablesAdditional.addView(letters_test_elements.get(i));
        }

        // With no appearing or disappearing animators, a tile enters or leaves a row at once while
        // the rest slide together with no delay. One instance is shared by both rows.
        LayoutTransition anim = new LayoutTransition();
        anim.setAnimator(LayoutTransition.DISAPPEARING, null);
        anim.setAnimator(LayoutTransition.APPEARING, null);
        anim.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);


        linearLayoutConstructorMovables.setLayoutTransition(anim);
        linearLayoutConstructorMovablesAdditional.setLayoutTransition(anim);
    }


    @Override
    public void setEncouragementAnimationParams(TextView encouragementText) {
        // Puts the encouragement text 100dp below the second drop row, then makes the animator
        // rise 50dp and hold that height over the last two keyframes.
        float correct_screen_top_y = linearLayoutConstructorAdditional.getBottom() + Assistant.getPixelsFromDp(100, mContext);
        encouragementText.setY(correct_screen_top_y);
        mObjectAnimatorB.setFloatValues(correct_screen_top_y, correct_screen_top_y-Assistant.getPixelsFromDp(50, mContext), correct_screen_top_y-Assistant.getPixelsFromDp(50, mContext), correct_screen_top_y-Assistant.getPixelsFromDp(50, mContext));
    }

    @Override
    public HashSet<String> getCorrectAnswers() {
        // Holds one entry, the word in lower case; how it is compared with the answer is decided
        // by check.
        HashSet<String> correctAnswers = new HashSet<>();
        correctAnswers.add(getWord().original.toLowerCase());
        return correctAnswers;
    }

    /**
     * One instance is attached to each drop cell. Returning true for every event keeps the cell
     * receiving the drag after ACTION_DRAG_STARTED, including the drop.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            boolean flag = false;
            switch (action) {
                // Every drag end, whether or not it landed in a cell, makes the tile hidden at
                // drag start visible again.
                case DragEvent.ACTION_DRAG_ENDED:
                    if(!flag) {
                        ((View)event.getLocalState()).setVisibility( View.VISIBLE );
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    ViewGroup target_letter = (ViewGroup) event.getLocalState();
                    FrameLayout dst_box = (FrameLayout) v;
                    // Dropping on an occupied cell swaps the tiles: the one already there moves to
                    // the dragged tile's old parent, which may be a tile row or another drop cell.
                    // Only a tile that lands in a row gets LinearLayout margins.
                    if (dst_box.getChildCount() != 0) {
                        View current_letter = dst_box.getChildAt(0);
                        ViewGroup original_parent = (ViewGroup) target_letter.getParent();
                        original_parent.removeView(target_letter);
                        dst_box.removeView(current_letter);
                        dst_box.addView(target_letter);
                        original_parent.removeView(target_letter);
                        original_parent.addView(current_letter);
                        if (original_parent instanceof LinearLayout) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) current_letter.getLayoutParams();
                            lp.setMargins(20, 20, 20, 20);
                            current_letter.setLayoutParams(lp);
                        }
                    } else {
                        // An empty cell simply takes the tile; as with taps, submit is shown once
                        // both tile rows are empty.
                        ViewGroup owner = (ViewGroup) target_letter.getParent();
                        owner.removeView(target_letter);
                        dst_box.addView(target_letter);
                        target_letter.setVisibility(View.VISIBLE);

                        if (linearLayoutConstructorMovables.getChildCount() == 0 && linearLayoutConstructorMovablesAdditional.getChildCount() == 0){
                            buttonSubmitConstructor.setVisibility(View.VISIBLE);

                            buttonSubmitConstructor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    constructorTestOnClickSubmit();
                                }
                            });
                        }
                    }
                    break;

            }
            return true;
        }
    }

    /**
     * Screen positions are taken before the tile is moved. After reparenting, the tile is offset
     * by the difference so it first appears where it was, then X and Y animate to zero. Cell
     * clipping is turned off so the tile can draw outside the cell while moving.
     */
    private void animateLetterToItsCell(View v, ViewGroup new_cell) {
        int[] from_coord = new int[2];
        v.getLocationOnScreen(from_coord);
        int[] to_coord = new int[2];
        new_cell.getLocationOnScreen(to_coord);

        ViewGroup owner = (ViewGroup) v.getParent();
        owner.removeView(v);
        new_cell.setClipChildren(false);
        new_cell.setClipToPadding(false);
        new_cell.addView(v);
        v.setTranslationX(from_coord[0] - to_coord[0]);
        // Cell padding is subtracted because the tile is laid out below the padding. A tile 40px
        // above a cell with 6px top padding starts at -46 in Y.
        v.setTranslationY(from_coord[1] - to_coord[1] - new_cell.getPaddingTop());
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(v,View.TRANSLATION_X, 0);

        objectAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                relativeLayoutWordConstructor.invalidate();
            }
        });

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(v,View.TRANSLATION_Y, 0);

        objectAnimatorX.start();
        objectAnimatorY.start();
    }

    /**
     * Runs the same start-offset and slide-to-zero steps as animateLetterToItsCell, but toward a
     * tile row.
     */
    private void animateLetterBack(View v, ViewGroup from_cell) {
        int[] from_coord = new int[2];
        v.getLocationOnScreen(from_coord);
        int[] to_coord = new int[2];
        from_cell.getLocationOnScreen(to_coord);

        ViewGroup owner = (ViewGroup) v.getParent();
        owner.removeView(v);
        from_cell.setClipChildren(false);
        from_cell.setClipToPadding(false);

        // The tile's params are replaced because it is leaving a FrameLayout cell and needs
        // LinearLayout params, with the same 5dp margins tiles get in setTest.
        int fieldMargins = Assistant.getPixelsFromDp(5.0F, mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(fieldMargins, fieldMargins, fieldMargins, fieldMargins);
        v.setLayoutParams(lp);
        from_cell.addView(v);
        // The X offset is measured from the row's left edge and the row's width is also subtracted
        // before the slide starts.
        v.setTranslationX(from_coord[0] - to_coord[0] - from_cell.getWidth());
        v.setTranslationY(from_coord[1] - to_coord[1]);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(v,View.TRANSLATION_X, 0);

        objectAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                relativeLayoutWordConstructor.invalidate();
            }
        });

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(v,View.TRANSLATION_Y, 0);

        objectAnimatorX.start();
        objectAnimatorY.start();
    }


    /**
     * Clicks are locked first so the card cannot take a second submit. Letters are read cell by
     * cell, the first row and then the second, so cells holding c, a, t give "cat". The first
     * empty cell ends the reading and checks what has been collected so far.
     */
    public void constructorTestOnClickSubmit() {
        if (!getCard().isOnClicksLocked()) {
            getCard().setOnClicksLocked(true);
            String answer = "";
            for (int i=0; i<linearLayoutConstructor.getChildCount(); ++i) {
                // Each cell's only child is the tile, and the tile's first child is its letter
                // text; a cell with no tile yields null.
                FrameLayout cell = ((FrameLayout)((ViewGroup)linearLayoutConstructor.getChildAt(i)).getChildAt(0));
                if (cell == null) {
                    check(answer);
                    return;
                }
                answer += ((TextView)cell.getChildAt(0)).getText().toString();
            }
            for (int i=0; i<linearLayoutConstructorAdditional.getChildCount(); ++i) {
                FrameLayout cell = ((FrameLayout)((ViewGroup)linearLayoutConstructorAdditional.getChildAt(i)).getChildAt(0));
                if (cell == null) {
                    check(answer);
                    return;
                }
                answer += ((TextView)cell.getChildAt(0)).getText().toString();
            }
            check(answer);
        }
    }

    /**
     * Gives the drag shadow the tile's size. The touch point sits in the horizontal middle and
     * 15dp below the bottom, so the shadow rides above the finger instead of under it.
     */
    class ConstructorDragShadowBuilder extends View.DragShadowBuilder {

        public ConstructorDragShadowBuilder(View v) {
            super(v);
        }


        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            View v = getView();
            if(v != null) {
                size.set(v.getWidth(), v.getHeight());
                touch.set(size.x / 2, size.y + Assistant.getPixelsFromDp(15, mContext));
            }
        }
    }
}
