// Stand-in for Huawei's HMF task API (part of the HMS ML Kit stand-in; no registry here serves it).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
