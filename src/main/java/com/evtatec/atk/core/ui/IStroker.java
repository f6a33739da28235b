package com.evtatec.atk.core.ui;

import com.evtatec.atk.core.Path;

/** Turns an engine path into the Android path that draws it with a brush. */
public interface IStroker {
	enum Stroking {
		DYNAMIC_ENVELOPE,
		QUAD_BEZIER,
		POLYLINE,
		FELT_PEN,
		FOUNTAIN_PEN,
		CALLIGRAPHIC_QUILL,
		CALLIGRAPHIC_BRUSH,
		QALAM
	}

	void stroke(Path path, android.graphics.Path output);
}
