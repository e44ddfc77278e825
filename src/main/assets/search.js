// Marks each match of WORD_TO_SEARCH in the page that index.html shows, ignoring case and diacritics:
// the word and the text are compared folded, and the text is marked as written
(function () {
  // Each character reduced to its lower-case base letter, one for one, so that positions stay the same
  function fold(text) {
    var folded = '';
    for (var i = 0; i < text.length; i++) {
      var c = text.charAt(i).normalize('NFD').charAt(0).toLowerCase();
      folded += c.length == 1 ? c : text.charAt(i);
    }
    return folded;
  }
  var word = fold('WORD_TO_SEARCH');
  var frame = document.querySelector('iframe');
  var doc = frame ? frame.contentDocument : document;
  if (!word || !doc || !doc.body) return;
  var walker = doc.createTreeWalker(doc.body, NodeFilter.SHOW_TEXT, null, false), nodes = [];
  while (walker.nextNode()) nodes.push(walker.currentNode);
  nodes.forEach(function (node) {
    var text = node.nodeValue, lower = fold(text), i = lower.indexOf(word), last = 0;
    if (i < 0 || node.parentNode.nodeName == 'MARK') return;
    var marked = doc.createDocumentFragment();
    for (; i >= 0; i = lower.indexOf(word, last)) {
      marked.appendChild(doc.createTextNode(text.substring(last, i)));
      var mark = doc.createElement('mark');
      mark.textContent = text.substr(i, word.length);
      marked.appendChild(mark);
      last = i + word.length;
    }
    marked.appendChild(doc.createTextNode(text.substring(last)));
    node.parentNode.replaceChild(marked, node);
  });
})();
