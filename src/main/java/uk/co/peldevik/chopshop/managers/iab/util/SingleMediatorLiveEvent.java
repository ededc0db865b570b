package uk.co.peldevik.chopshop.managers.iab.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MediatorLiveData that delivers each value once: an observer registered later, or one that
 * becomes active again, does not receive a value that was already handed out.
 */
public class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {
  private final AtomicBoolean pending = new AtomicBoolean(false);

  @MainThread
  @Override
  public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
    super.observe(owner, value -> {
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(value);
      }
    });
  }

  @MainThread
  @Override
  public void setValue(@Nullable T value) {
    pending.set(true);
    super.setValue(value);
  }
}
