// Keyboard navigation of an exported Insight presentation (uses key.js).

// Start page: Enter, Space or Right arrow starts the presentation.
function SetupStartKB()
{
	document.onkeydown = function(e)
	{
		var code = keyCode(e);
		if (code == KEY_ENTER || code == KEY_SPACE || code == KEY_RIGHT || code == KEY_PAGE_DOWN)
			followLink("linkstart");
	};
}

// Slide pages: arrows and Page Up/Down move between slides, Home and End go to the first and
// last slide, Escape goes back to the start page.
function SetupKB()
{
	document.onkeydown = function(e)
	{
		var code = keyCode(e);
		if (code == KEY_RIGHT || code == KEY_PAGE_DOWN || code == KEY_SPACE)
			followLink("linkforward");
		else if (code == KEY_LEFT || code == KEY_PAGE_UP)
			followLink("linkback");
		else if (code == KEY_HOME)
			followLink("linkfirst");
		else if (code == KEY_END)
			followLink("linklast");
		else if (code == KEY_ESCAPE)
			followLink("linkstop");
	};
}
