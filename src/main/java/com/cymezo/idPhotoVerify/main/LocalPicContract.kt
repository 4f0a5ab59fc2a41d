/*
 * Declares the local-picture screen's contract. The presenter takes a ListView and drives image,
 * loading, empty-state and prompt display. The view exposes lifecycle hooks, list and visibility
 * updates, and an animation call, and both sides declare hideProgress.
 */
package com.cymezo.idPhotoVerify.main

import android.view.View
import android.widget.ListView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

class LocalPicContract {
    interface Presenter : BasePresenter{
        fun setListView(listView: ListView)
        fun showImages(list: MutableList<String>, number: Int)
        fun setLoading(isLoading: Boolean)
        fun showEmptyState()
        fun showPrompt()
        fun hideProgress()
    }
    interface IView : BaseView<Presenter>{
        fun onCreate()
        fun onDestroy()
        fun onStart()
        fun showList(list: List<String>)
        fun setVisible(isVisible: Boolean)
        fun hideProgress()
        fun startAnimation(view: View)
    }
}
