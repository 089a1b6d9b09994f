/*
 * Turns a SingleObserver's callbacks into optional hooks: onStart on subscription, then onSuc or
 * onFail, then onFinish with the outcome.
 */
package com.lanbelio.rxjava;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class SimpleSingleObserver<T> implements SingleObserver<T> {

  public final void onSubscribe(Disposable d) {
    onStart(d);
  }

  /**
   * An exception thrown by onSuc is printed and swallowed, so onFinish still runs with success
   * true and the value.
   */
  public final void onSuccess(T value) {
    try {
      onSuc(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    onFinish(true,value,null);
  }

  public final void onError(Throwable e) {
    try {
      // The Throwable is wrapped in a new Exception for onFail, while onFinish below receives the
      // original Throwable.
      onFail(new Exception(e));
    }catch (Exception e1){
      e1.printStackTrace();
    }
    onFinish(false,null,e);
  }

  public void onStart(Disposable disposable){}

  public void onSuc(T data){

  }

  public void onFail(Exception e){

  }

  public void onFinish(boolean susc,T data,Throwable e){

  }



}
