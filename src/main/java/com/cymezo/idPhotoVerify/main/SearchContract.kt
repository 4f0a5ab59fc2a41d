package com.cymezo.idPhotoVerify.main

import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * 搜索合约
 * */
class SearchContract {
    /**
     * The presenter covers history, the result list, keyword search and cancelling.
     */
    interface Presenter:BasePresenter{
        fun loadHistory()
        fun setupResultList(resultList:RecyclerView)
        fun search(keyword:String)
        fun clearHistory()
        fun cancelSearch()
        fun isSearching():Boolean
    }
    /**
     * The view is typed to SearchPresenter rather than the Presenter declared above.
     */
    interface IView:BaseView<SearchPresenter>{
        fun showHistory()
        fun hideHistory()
        fun showHistoryItems(items:List<String>)
        fun showSuggestions(suggestions:List<String>)
        fun showResults(results:List<String>)
        fun showNoResult()
        fun hideNoResult()
        fun showSearching()
        fun showClearButton()
        fun hideKeyboard()
        fun showKeyword(keyword:String)
    }
}
