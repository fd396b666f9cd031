/*
 * Declares what a card-flow data source offers: the word, card type and card params at a pager
 * position, the per-word test entries and the day's words, word and card counts, adding a word by
 * id, and entry points for data-source events (with or without data) and first-card events.
 */
package com.evnedor.android.flow.cardflow.datasource;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.cards.EasyCard;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;

import java.util.ArrayList;

public interface DataSourceInterface {
    public Word getWord(int position);

    public EasyCard.CardType getViewTypeForPosition(int position);

    public EasyCardParams getCardParamsForPosition(int position);

    public ArrayList<EasyWordTestCard.EasyWordTestCardParams> getWordsForPager();

    public int getWordsCount();

    public int getCardsCount();

    public void addWord(long id);

    public void handleEvent(DataSource.DataSourceEvent event);

    public void handleEvent(DataSource.DataSourceEvent event, Object data);

    public void handleFirstCardRelatedEvent(FlowManager.CardEvent cardEvent);

    public ArrayList<Word> getAllWordsForDay();
}
