/*
 * Callback that receives a single string-keyed map of results.
 */
package com.jalrenor.callback;

import java.util.Map;

public interface MapCallback {
  void onResult(Map<String, Object> data);
}
