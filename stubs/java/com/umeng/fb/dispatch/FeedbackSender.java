// Stand-in for the Umeng "fb" promotion SDK's FeedbackSender (outside ad/promotion service):
// only its empty page address is used.
package com.umeng.fb.dispatch;

final class FeedbackSender {

	static final String emptyText = "about:blank";
}
