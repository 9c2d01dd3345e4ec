/*
 * Full-screen dialog that lists the host's book pages through ChapterAdapter, with the host's
 * current chapter selected and checked. Tapping a row opens that chapter on the host unless it is
 * already current, then closes the dialog.
 */
package com.altavan.vBook.andriod.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altavan.common.android.ui.dialog.FullScreenDialog;
import com.altavan.vBookPro.R;
import com.altavan.vBook.andriod.ui.ReaderController;

public class ChapterDialog extends FullScreenDialog implements AdapterView.OnItemClickListener {

	private ReaderController host;
	private ListView chapterList;

	public ChapterDialog(Context context, ReaderController host) {
		super(context);

		this.host = host;
		// chapterList must already be set by bindDismissListener at this point, or setupList fails
		// on a null list.
		setupList();
	}

	@Override
	protected void bindDismissListener(Context context) {
		super.bindDismissListener(context);
		setContentView(R.layout.chapter_dialog);
		chapterList = (ListView) findViewById(R.id.chapter_list);

		fillScreen();
	}

	private void setupList() {
		int chapterIndex = host.getChapterIndex();

		chapterList.setAdapter(new ChapterAdapter(getContext(), host.getBook(), chapterIndex));
		chapterList.setSelection(chapterIndex);
		chapterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		chapterList.setItemChecked(chapterIndex, true);

		chapterList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Tapping the current chapter does not reopen it; the dialog closes either way.
		if (host.getChapterIndex() != position) {
			host.openChapter(position);
		}
		dismiss();
	}

}
