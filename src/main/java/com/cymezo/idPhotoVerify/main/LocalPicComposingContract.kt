package com.cymezo.idPhotoVerify.main

import android.text.Spanned
import android.view.View
import android.widget.ListView
import com.cymezo.idPhotoVerify.base.BasePresenter
import com.cymezo.idPhotoVerify.base.BaseView

/**
 * The presenter has the same methods as LocalPicContract. The view adds onResume, onPickClicked,
 * showText and showMessage.
 */
class LocalPicComposingContract {
    interface Presenter : BasePresenter{
        fun showEmptyState()
        fun hideProgress()
        fun setListView(listView: ListView)
        fun showImages(list: MutableList<String>, number: Int)
        fun setLoading(isLoading: Boolean)
        fun showPrompt()
    }
    interface IView : BaseView<Presenter>{
        fun onCreate()
        fun onResume()
        fun onDestroy()
        fun onStart()
        fun onPickClicked()
        fun showList(list: List<String>)
        /**
         * Takes a Spanned so that styled text keeps its spans.
         */
        fun showText(spanned: Spanned)
        fun setVisible(isVisible: Boolean)
        fun showMessage(message:String)
        fun hideProgress()
        fun startAnimation(view: View)
    }
}
