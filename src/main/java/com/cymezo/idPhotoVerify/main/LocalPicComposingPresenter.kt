/*
 * Loads and deletes print orders for LocalPicComposingActivity and reports back through its IView.
 * All requests go into one CompositeDisposable. unSubscribe clears it, so callbacks stop once the
 * screen stops, and a later subscribe can still add new requests.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class LocalPicComposingPresenter(private val mView: LocalPicComposingContract.IView) : LocalPicComposingContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun subscribe() {
        mView.showProgress()
        disposables.add(RequestApi.fetchPrintOrderList(Consumer {
            mView.hideProgress()
            // A code other than 200 leaves the shown list unchanged and only shows the error as a
            // toast.
            if (it.code == 200) mView.showList(it.result ?: arrayListOf()) else AppLogger.showToast("${it.error}")
        }, Consumer {
            mView.hideProgress()
            AppLogger.showToast("获取订单失败，请稍后重试~~")
        }))
    }

    // The list is loaded again after a delete, so it shows what the server kept.
    override fun deleteOrder(id: String) {
        mView.showProgress()
        disposables.add(RequestApi.deletePrintOrder(id, Consumer {
            if (it.code == 200) {
                // The progress stays shown here; subscribe shows it again and hides it when the
                // list arrives.
                subscribe()
            } else {
                mView.hideProgress()
                AppLogger.showToast("${it.error}")
            }
        }, Consumer {
            mView.hideProgress()
            AppLogger.showToast("删除失败，请稍后重试~~")
        }))
    }

    override fun unSubscribe() {
        disposables.clear()
    }
}
