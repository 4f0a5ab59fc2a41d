/*
 * Drives the spec search screen: it keeps a search history through SpTool, loads hot words from
 * the server with a resource fallback, and runs keyword searches whose results fill a list shown
 * by a RecyclerView adapter. The constructor casts the view to SearchActivity, so the view must be
 * that activity. initRVAdapter must run before any search returns a non-empty result, because that
 * path calls notifyDataSetChanged on the adapter through !!. All requests go into one
 * CompositeDisposable, which unSubscribe clears.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.adapter.base.RecyclerBaseAdapter
import com.cymezo.idPhotoVerify.adapter.SpecsRecyclerAdapter
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.api.OPEN_SWITCH
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.HotSpecsBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.NetworkUtil
import com.cymezo.idPhotoVerify.util.SpTool
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 证件照规格搜索界面Presenter Class
 */
class SearchPresenter(private val mView: SearchContract.IView) : SearchContract.Presenter {

    //依赖对象 View
    private val mContext: SearchActivity = mView as SearchActivity
    //依赖对象 订阅管理器
    private val mCompositeDisposable = CompositeDisposable()
    //依赖对象 存储工具，缓存搜索历史
    private val spTool = SpTool(mContext)
    // 存储搜索结果
    private var specList: MutableList<SpecInfo> = mutableListOf()
    // 依赖对象 Adapter 显示搜索结果列表
    private var mAdapter: SpecsRecyclerAdapter? = null
    // 存储搜索历史的List
    private var cacheLists: MutableList<String> = mutableListOf()
    // 存储热搜词
    private var hotWordLists: MutableList<String> = mutableListOf()
    // 对应 Activity 的 Intent Extra
    private var checkOrTake: Int = mContext.intent.getIntExtra(OPEN_SWITCH, 0)

    override fun subscribe() {

    }

    override fun unSubscribe() {
        // clear() disposes pending requests so their callbacks stop reaching the view, but the
        // container stays usable for later requests.
        mCompositeDisposable.clear()
    }

    override fun loadCacheSearch() {
        // 加载搜索缓存
        cacheLists = spTool.getSearchCache().toMutableList()
        // The view gets the same list object that addToHistory later changes in place.
        mView.showHistoryItems(cacheLists)
    }

    override fun loadHotSearch() {
        // 查询热门搜索
        mCompositeDisposable.add(RequestApi.fetchHotSpecs(Consumer<HotSpecsBean> {
            // A null response or an empty or non-200 result falls back to the cache_word resource
            // array; only a non-empty result with code 200 uses the server words.
            hotWordLists = when {
                it == null -> mContext.resources.getStringArray(R.array.cache_word).toMutableList()
                it.result!!.isNotEmpty() && 200 == it.code -> it.result as MutableList<String>
                else -> mContext.resources.getStringArray(R.array.cache_word).toMutableList()
            }
            mView.showSuggestions(hotWordLists)
        }, Consumer<Throwable> {
            // On a request error the same resource words are shown, so suggestions still appear
            // when offline.
            hotWordLists = mContext.resources.getStringArray(R.array.cache_word).toMutableList()
            mView.showSuggestions(hotWordLists)
            AppLogger.showToast("请检查手机网络是否连接")
        }))
    }

    override fun cacheIsEmpty(): Boolean {
        // Reads the in-memory list, which stays empty until loadCacheSearch or addToHistory fills
        // it.
        return cacheLists.isEmpty()
    }

    override fun deleteCache() {
        // Empties both stored and in-memory history; the view is not refreshed here.
        spTool.saveSearchCache(listOf())
        cacheLists.clear()
    }

    private fun addToHistory(keyWord: String) {
        //判断缓存中是否有缓存词
        val matchIndices = mutableListOf<Int>()
        // History built only by this method holds each keyword once, so at most one index is
        // collected.
        for (i in cacheLists.indices) {
            if (cacheLists[i] == keyWord) {
                matchIndices.add(i)
            }
        }
        //如果有重复词则删除旧词
        for (item in matchIndices) {
            cacheLists.removeAt(item)
        }
        //在缓存列表头添加搜索缓存词
        cacheLists.add(0, keyWord)
        //最多存储十个搜索记录
        if (cacheLists.size > 10) {
            // One keyword is added per call, so one removal keeps the cap: 10 entries plus a new
            // word gives 11, and the oldest, at the end, is dropped.
            cacheLists.removeAt(cacheLists.size - 1)
        }
        //缓存词
        spTool.saveSearchCache(cacheLists)
        //显示在历史搜索中
        mView.showHistoryItems(cacheLists)
    }

    override fun searchSpec(keyWords: String) {
        // Only zero length is caught here; whitespace-only input passes and is rejected by the
        // trim check in searchSpecs.
        if (keyWords.isEmpty()) {
            AppLogger.showToast("请先输入关键词")
        } else {
            searchSpecs(keyWords)
        }
    }

    private fun searchSpecs(keyWord: String) {
        // The network check comes before any view change, so the keyboard and history stay as they
        // are when offline.
        if (!NetworkUtil.isConnected(mContext)) {
            AppLogger.showToast("未检测到网络")
            return
        }
        mView.hideKeyboard()
        mView.hideHistory()
        mView.showKeyword(keyWord)
        //去除空格进行判断
        var start = 0
        var end = keyWord.length - 1
        var startFlag = false
        // Trims characters up to and including ' ' (spaces and control characters) from both ends:
        // start moves right first, then end moves left. For example "  ab " gives start=2, end=3,
        // trimmed="ab". Blank input leaves start > end, so trimmed is empty.
        while (start <= end) {
            val c = if (!startFlag) keyWord[start] else keyWord[end]
            if (!startFlag) {
                if (c <= ' ') start++
                else startFlag = true
            } else {
                if (c <= ' ') end--
                else break
            }
        }
        // trimmed is only used for the emptiness check; the request and the history both use keyWord
        // unchanged.
        val trimmed = keyWord.subSequence(start, end + 1).toString()
        if (trimmed.isEmpty()) {
            mView.showClearButton()
            AppLogger.showToast("请输入有效内容")
            return
        }
        // History is recorded only once the server answers or the request fails, so rejected input
        // never enters it.
        mCompositeDisposable.add(RequestApi.searchSpecByKeyword(keyWord, Consumer<SearchSpecKeyBean> {
            mView.showClearButton()
            addToHistory(keyWord)
            // For code 200, a null result brings back the history, an empty list shows the
            // no-result view, and otherwise the list view is shown and the adapter refreshed.
            if (200 == it.code) {
                if (it.result == null) {
                    mView.showHistory()
                    AppLogger.showToast("服务器返回值异常")
                } else {
                    // specList is changed in place because the adapter holds this same object;
                    // reassigning it would leave the adapter showing old data.
                    specList.clear()
                    specList.addAll(it.result!!)
                    if (specList.size == 0) {
                        mView.showNoResult()
                        AppLogger.debug("服务器返回列表为空")
                    } else {
                        mView.showSearching()
                        mAdapter!!.notifyDataSetChanged()
                    }
                }
            } else {//错误返回
                // A non-200 reply shows the error text only; specList keeps any earlier results.
                AppLogger.showToast(it.error.toString())
            }
        }, Consumer<Throwable> {
            mView.showClearButton()
            addToHistory(keyWord)
            mView.showHistory()
            AppLogger.showToast("无法连接到服务器，请重试")
        }))
    }

    override fun initRVAdapter(recyclerView: RecyclerView) {
        // The adapter is given specList itself, which is why searches must mutate it rather than
        // replace it.
        mAdapter = SpecsRecyclerAdapter(mContext, specList)
        mAdapter!!.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                MobclickAgent.onEvent(mContext, CountClick.SearchSpecInfoItem.key)
                val intent = Intent(mContext, SpecInfoActivity::class.java)
                intent.putExtra("spec", specList[position])
                // checkOrTake is read once from the launching intent, defaulting to 0, and passed
                // on unchanged.
                intent.putExtra(OPEN_SWITCH, checkOrTake)
                mContext.startActivity(intent)
            }
        })
        recyclerView.adapter = mAdapter
    }

}
