/*
 * A background task that searches tweets, with the search text passed to execute, and on the UI
 * thread stores and shows what it found. doInBackground signs in with the app's consumer key and
 * the user's stored access token, which it reads through the card's context, and turns each tweet
 * of the first result page into a map. onPostExecute gets that list, or null on a Twitter error.
 * The query text and the word field are set separately, so the cache key is the constructor's
 * word, whatever string was searched.
 */
package com.evnedor.android.network.inner;

import android.os.AsyncTask;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.account.networks.TwitterAuth;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.preferences.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Query;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Searches tweets that use a word, caches them in the CacheLayer under the word and shows the
 * first one on the card.
 */
public class TwitterRequest extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    EasyWordTestCard card;
    String word;

    public TwitterRequest(EasyWordTestCard card, String word) {
        this.card = card;
        this.word = word;
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(String... words) {
        // The consumer pair is fixed in TwitterAuth, while the user's token and secret come from
        // settings, so the search runs as the signed-in Twitter user.
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(TwitterAuth.CONSUMER_KEY)
                .setOAuthConsumerSecret(TwitterAuth.CONSUMER_SECRET)
                .setOAuthAccessToken(SettingsManager.getTwitterUserKey(card.getContext()))
                .setOAuthAccessTokenSecret(SettingsManager.getTwitterUserSecret(card.getContext()));
        Twitter twitter = new TwitterFactory(cb.build()).getInstance();

        ArrayList<HashMap<String, String>> tweets = new ArrayList<HashMap<String, String>>();
        try {
            // Only words[0] is searched, and any extra execute arguments are ignored; with none,
            // this throws ArrayIndexOutOfBoundsException.
            for (twitter4j.Status status : twitter.search(new Query(words[0])).getTweets()) {
                HashMap<String, String> tweet = new HashMap<String, String>();
                tweet.put("text", status.getText());
                tweet.put("author", status.getUser().getName());
                // The screen name gets an "@" prefix here, so the card shows it as is.
                tweet.put("author_name", "@" + status.getUser().getScreenName());
                tweets.add(tweet);
            }
        } catch (TwitterException e) {
            e.printStackTrace();
            // Null, not an empty list, marks failure, and onPostExecute treats both the same.
            return null;
        }
        return tweets;
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> tweets) {
        // With no tweets, nothing is cached and the card keeps its current text.
        if (tweets == null || tweets.isEmpty())
            return;

        // The whole list is cached under the constructor's word, while the card shows only its
        // first entry.
        EvneDorApplication.getCacheLayer().addTweets(word, tweets);
        card.textViewTweet.setText(tweets.get(0).get("text"));
        card.textViewAuthor.setText(tweets.get(0).get("author"));
        card.textViewAuthorId.setText(tweets.get(0).get("author_name"));
    }
}
