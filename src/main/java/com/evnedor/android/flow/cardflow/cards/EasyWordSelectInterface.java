package com.evnedor.android.flow.cardflow.cards;

/**
 * Callbacks a word-selection card gives to the selection logic.
 */
public interface EasyWordSelectInterface extends EasyCardInterface
{
  /**
   * Updates the UI to reflect the current selection state
   * @param selectedWordCount The number of words currently selected
   * @param neededWordCount The number of words needed to reach the minimum needed selection
   */
  public void updateSelectedWordsTip(int selectedWordCount, int neededWordCount);

  /**
   * Gets called when the actual word selection has finished
   */
  public void wordSelectionFinished();
  
  /**
   * Updates the level selectors on the card
   */
  public void updateLevels();
}
