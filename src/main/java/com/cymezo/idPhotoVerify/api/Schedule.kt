/*
 * Holds shared request codes, executors and RxJava helpers that run upstream work on a given
 * executor and deliver results on the Android main thread. Every subscribe helper goes through
 * schedule, and the Umeng variant maps each key to its config value before handing off to the
 * next-plus-error subscriber.
 */
package com.cymezo.idPhotoVerify.api

import com.cymezo.idPhotoVerify.IDApplication
import com.umeng.onlineconfig.OnlineConfigAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.Executors

const val OPEN_SWITCH = "activity_switch"

const val BOXING_CODE = 2222

const val REQUEST_CROP = 69

const val RESULT_ERROR = 96

const val HTTP_SUCCESS = 200

const val checkPic = 0

const val takePic = 1

/**
 * Grows threads on demand and reuses idle ones, so parallel tasks do not wait for each other.
 */
val cacheExecutor: Executor = Executors.newCachedThreadPool()

/**
 * Runs submitted tasks one at a time in submission order.
 */
val singleExecutor: Executor = Executors.newSingleThreadExecutor()

/**
 * subscribeOn picks where the source runs; observeOn moves every downstream callback to the main
 * thread so consumers can touch views.
 */
fun <T> Observable<T>.schedule(executor: Executor): Observable<T> =
        subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread())

/** Each item is an online config key; it is replaced by its Umeng online config value ("" when absent). */
fun <T> Observable<T>.subscribeOnNextConsumerWithUmeng(
    executor: Executor,
    consumer: Consumer<String>,
    error: Consumer<Throwable>
): Disposable = map {
    (OnlineConfigAgent.getInstance().getConfigParams(IDApplication.appContext.get(), it as String) ?: "")
}.subscribeOnNextConsumerAndErrorConsumer(executor, consumer, error)

/**
 * With no error consumer, an error reaches RxJava's global error handler instead of the caller.
 */
fun <T> Observable<T>.subscribeOnNextConsumer(executor: Executor, consumer: Consumer<T>): Disposable =
        schedule(executor).subscribe(consumer)

fun <T> Observable<T>.subscribeOnNextConsumerAndErrorConsumer(
    executor: Executor,
    next: Consumer<T>,
    error: Consumer<Throwable>
): Disposable = schedule(executor).subscribe(next , error)
