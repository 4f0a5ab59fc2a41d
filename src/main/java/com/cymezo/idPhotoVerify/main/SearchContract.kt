package com.cymezo.idPhotoVerify.main

import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * 搜索合约
 * */
class SearchContract {
    /**
     * The presenter covers history, the result list, keyword search and hot words.
     */
    interface Presenter:BasePresenter{
        fun loadCacheSearch()
        fun initRVAdapter(recyclerView:RecyclerView)
        fun searchSpec(keyWords:String)
        fun deleteCache()
        fun loadHotSearch()
        fun cacheIsEmpty():Boolean
    }
    /**
     * The view is typed to SearchPresenter rather than the Presenter declared above.
     */
    interface IView:BaseView<SearchPresenter>{
        fun showHistory()
        fun hideHistory()
        fun showHistoryItems(items:List<String>)
        fun showSuggestions(suggestions:List<String>)
        // called when the result list is empty
        fun showNoResult()
        // called when the result list has entries
        fun showSearching()
        fun showClearButton()
        fun hideKeyboard()
        fun showKeyword(keyword:String)
    }
}
