// Key codes and link following for the pages of an exported Insight presentation.
var KEY_ENTER = 13;
var KEY_ESCAPE = 27;
var KEY_SPACE = 32;
var KEY_PAGE_UP = 33;
var KEY_PAGE_DOWN = 34;
var KEY_END = 35;
var KEY_HOME = 36;
var KEY_LEFT = 37;
var KEY_RIGHT = 39;

// Goes to the page the anchor of the given name points at, if the page has one.
function followLink(name)
{
	var links = document.getElementsByName(name);
	if (links.length > 0 && links[0].href)
		window.location.href = links[0].href;
}

// The code of the key of a key event.
function keyCode(e)
{
	if (!e) e = window.event;
	return e.keyCode ? e.keyCode : e.which;
}
