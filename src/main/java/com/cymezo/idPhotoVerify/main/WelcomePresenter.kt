/*
 * Moves from the welcome screen to MainActivity after two seconds, by either of two independent
 * routes. One is an Rx delay started in subscribe, which unSubscribe cancels through the shared
 * CompositeDisposable. The other is a Timer started by startTimer and cancelled by cancelTimer. If
 * both are started and neither is cancelled, both fire. The view doubles as the Context.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import com.cymezo.idPhotoVerify.main.activity.main.MainActivity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class WelcomePresenter(mView: WelcomeContract.IView) : WelcomeContract.Presenter {
    private val view = mView
    private val context = view as WelcomeActivity
    private var compositeDisposable = CompositeDisposable()
    private var timer: Timer? = null


    override fun subscribe() {
        // Opens the main screen once the delayed empty stream completes
        Observable.empty<Any>().delay(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onNext(value: Any) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    // Because of observeOn, this runs on the main thread. Delay holds back
                    // completion of the otherwise immediate empty stream by 2000 ms.
                    override fun onComplete() {
                        val mainIntent = Intent(context, MainActivity::class.java)
                        context.startActivity(mainIntent)
                        context.finish()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Keeping the disposable lets unSubscribe cancel the pending navigation.
                        compositeDisposable.add(d)
                    }

                })
    }


    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun setVersion() {
        view.showVersion()
    }

    override fun cancelTimer() {
        if (null != timer) {
            timer!!.cancel()
        }
    }

    override fun startTimer() {
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            // This runs on the Timer's own background thread.
            override fun run() {
                val mainIntent = Intent(context, MainActivity::class.java)
                context.startActivity(mainIntent)
                context.finish()
            }
        }, 2000)
    }
}
