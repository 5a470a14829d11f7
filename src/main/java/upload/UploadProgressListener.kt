/*
 * Receives upload progress as a percentage through onProgress.
 */
package upload

interface UploadProgressListener {
    fun onProgress(percent: Int)
}
