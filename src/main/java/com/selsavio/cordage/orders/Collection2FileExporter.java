/*
 * Base for background tasks that write to a file and report progress as workDone out of totalWork.
 * Subclasses supply call and isDone; when an order-id array is given, totalWork becomes its
 * length. A field holds any write failure so that callers can read it through getWriteException
 * once the task has run.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.base.BackgroundTask;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Collection2FileExporter extends BackgroundTask {

	@Nullable
	protected File target = null;

	protected boolean finished = false;

	@Nullable
	protected long[] source = null;

	/**
	 * Stays 100 when built without order ids, unless setTotalWork changes it.
	 */
	protected int totalWork = 100;

	protected int workDone = 0;

	@Nullable
	protected Exception writeException = null;

	protected boolean formattedOutput = true;

	public Collection2FileExporter(final File selectedFile, @NotNull final long[] orderIds) {
		super("Exporter");

		target = selectedFile;

		source = orderIds;

		// One unit of work per order id; for example, 250 ids give a total of 250.
		totalWork = orderIds.length;
	}

	public Collection2FileExporter(final File selectedFile) {
		super("Exporter");

		target = selectedFile;
	}

	@Override
	@Nullable
	public abstract Object call();

	public void setTotalWork(final int totalWork) {
		this.totalWork = totalWork;
	}

	public void write() {
	}

	@Override
	public long getTotalWork() {
		return totalWork;
	}

	@Override
	public long getWorkDone() {
		return workDone;
	}

	@NotNull
	@Override
	public String getWorkTask() {
		return "Writing...";
	}

	@Override
	public abstract boolean isDone();

	@Nullable
	public Exception getWriteException() {
		return writeException;
	}

	public boolean isFormattedOutput() {
		return formattedOutput;
	}

	public void setFormattedOutput(final boolean formattedOutput) {
		this.formattedOutput = formattedOutput;
	}

}
