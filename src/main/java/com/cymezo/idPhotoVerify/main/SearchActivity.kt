/*
 * Runs the spec search screen through SearchPresenter; the activity only switches views and passes
 * input to the presenter. Before a search, the history and hot-word lists are shown. A search from
 * the button, the keyboard's search action or a tapped word goes to searchSpec, and the presenter
 * answers with showSearching or showNoResult. Clearing the text brings back the history view.
 * History and hot words load when the screen is built, and onDestroy unsubscribes the presenter.
 */
package com.cymezo.idPhotoVerify.main

import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_search.*

/**
 * 证件照规格搜索界面: history and hot words until a search, then the matching specs.
 */
class SearchActivity : BaseActivity(), SearchContract.IView {

    private lateinit var searchPresenter: SearchPresenter

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initUI() {
        searchPresenter = SearchPresenter(this)
        search_result_list.layoutManager = LinearLayoutManager(this)
        // The layout manager is set before the presenter attaches its adapter to the list.
        searchPresenter.initRVAdapter(search_result_list)
        searchPresenter.loadCacheSearch()
        searchPresenter.loadHotSearch()
    }

    override fun initEvent() {
        search_button.setOnClickListener { searchPresenter.searchSpec(search_edit.text.toString()) }
        search_edit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) searchPresenter.searchSpec(search_edit.text.toString())
            // Only the search action is consumed; other actions keep their default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // One listener serves both word lists; each item is the plain string given to that list's
        // ArrayAdapter.
        val wordClick = AdapterView.OnItemClickListener { parent, _, position, _ ->
            searchPresenter.searchSpec(parent.getItemAtPosition(position) as String)
        }
        search_history_words.onItemClickListener = wordClick
        search_hot_words.onItemClickListener = wordClick
        search_history_clear.setOnClickListener {
            // With no cache there is nothing to delete; otherwise the cache and the shown list are
            // emptied together.
            if (!searchPresenter.cacheIsEmpty()) {
                searchPresenter.deleteCache()
                showHistoryItems(listOf())
            }
        }
        search_clear.setOnClickListener {
            search_edit.setText("")
            search_clear.visibility = View.GONE
            // This also hides the results and the no-result text, not only the clear button.
            showHistory()
        }
    }

    override fun onDestroy() {
        searchPresenter.unSubscribe()
        super.onDestroy()
    }

    override fun setPresenter(presenter: SearchPresenter) {
        searchPresenter = presenter
    }

    override fun showHistory() {
        search_history_layout.visibility = View.VISIBLE
        search_result_list.visibility = View.GONE
        search_no_result.visibility = View.GONE
    }

    override fun hideHistory() {
        search_history_layout.visibility = View.GONE
    }

    override fun showHistoryItems(items: List<String>) {
        // A new adapter is built each time, and toList() copies, so later changes to the caller's
        // list do not reach the shown words.
        search_history_words.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.toList())
    }

    override fun showSuggestions(suggestions: List<String>) {
        search_hot_words.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, suggestions.toList())
    }

    override fun showSearching() {
        search_no_result.visibility = View.GONE
        search_result_list.visibility = View.VISIBLE
    }

    override fun showNoResult() {
        search_result_list.visibility = View.GONE
        search_no_result.visibility = View.VISIBLE
    }

    override fun showClearButton() {
        search_clear.visibility = View.VISIBLE
    }

    override fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(search_edit.windowToken, 0)
    }

    override fun showKeyword(keyword: String) {
        search_edit.setText(keyword)
        // Puts the caret at the end of the keyword, after 5 characters for a 5-character word.
        search_edit.setSelection(keyword.length)
    }
}
