// Marks each match of WORD_TO_SEARCH, ignoring case, in the page that index.html shows
(function () {
  var word = 'WORD_TO_SEARCH'.toLowerCase();
  var frame = document.querySelector('iframe');
  var doc = frame ? frame.contentDocument : document;
  if (!word || !doc || !doc.body) return;
  var walker = doc.createTreeWalker(doc.body, NodeFilter.SHOW_TEXT, null, false), nodes = [];
  while (walker.nextNode()) nodes.push(walker.currentNode);
  nodes.forEach(function (node) {
    var text = node.nodeValue, lower = text.toLowerCase(), i = lower.indexOf(word), last = 0;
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
