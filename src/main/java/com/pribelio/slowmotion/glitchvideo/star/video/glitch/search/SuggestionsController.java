/*
 * Backs a suggestion list. setQuery debounces input by posting a what=1 message 400 ms later; its
 * handler clears the adapter and starts a background task, and reaching the list's end starts a
 * next-page load. The task reports loading state, an empty first page and results to the Source,
 * and clicks and touch scrolls go there too. None of these checks for null, so setSource must be
 * called first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SuggestionsController implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ArrayList<String> results;
    private String query;
    private ArrayAdapter adapter;
    private Handler handler;
    private FloatingSearchView searchTask;
    /**
     * Set by updateSearch for a non-empty query and cleared when a page load starts, so repeated
     * onScroll calls at the bottom start one task.
     */
    private boolean canLoadMore;
    private Source source;
    /**
     * Read by the task when it runs and when it shows results, not when it is created.
     */
    private int page;

    public SuggestionsController(Context context, String query) {
        this.query = query;

        this.results = new ArrayList<>();
        this.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, this.results);
        // Starts a fresh search once the delayed query message arrives
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false lets the Handler run its own handleMessage as well.
                if (msg.what == 1) {
                    clearResults();
                    String query = (String) msg.obj;
                    searchTask = new FloatingSearchView();
                    searchTask.execute(new String[]{query});
                }
                return false;
            }
        });
    }

    public void setQuery(String query) {
        this.query = query;
        updateSearch();
    }

    private void updateSearch() {
        page = 0;
        canLoadMore = true;
        // cancel(false) lets a running fetch finish, but its results are dropped by the
        // isCancelled check in showResults.
        if (searchTask != null) {
            searchTask.cancel(false);
        }

        if (handler != null) {
            // Dropping pending messages restarts the delay: typing "a" then "ab" within 400 ms
            // runs one search, for "ab".
            handler.removeMessages(1);
        }

        if (!query.isEmpty()) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = query;
            handler.sendMessageDelayed(msg, 400);
        } else {
            canLoadMore = false;
            clearResults();
            // The indicator is only switched off if a task has existed, since only execute
            // triggers setLoading(true).
            if (searchTask != null) {
                source.setLoading(false);
            }
        }
    }

    private void clearResults() {
        adapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        source.onItemSelected((String) adapter.getItem(position));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        if (state == SCROLL_STATE_FLING || state == SCROLL_STATE_TOUCH_SCROLL) {
            source.onScrolling();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 items, first visible 12 and 8 visible, 12 + 8 >= 20, so the end is
        // showing; an empty list never pages.
        boolean endVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (endVisible && canLoadMore) {
            page++;
            canLoadMore = false;
            searchTask = new FloatingSearchView();
            searchTask.execute(new String[]{query});
        }
    }

    private ArrayList<String> fetchResults(String query, int page) {
        ArrayList<String> results = new ArrayList<>();
        results.add(query);

        return results;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * Raw AsyncTask, so the params are cast to String[] and the result to ArrayList<String>.
     */
    private class FloatingSearchView extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadResults((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((ArrayList<String>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            source.setLoading(true);
        }

        protected ArrayList<String> loadResults(String... params) {
            String query = params[0];
            return fetchResults(query, page);
        }

        protected void showResults(ArrayList<String> result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                source.setLoading(false);

                // Only an empty first page is reported; an empty later page appends nothing.
                if (page == 0 && result.isEmpty()) {
                    source.onEmptyResult();
                } else {
                    adapter.notifyDataSetInvalidated();
                    // addAll appends to the list shared with the adapter, so pages accumulate
                    // until clearResults.
                    adapter.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
