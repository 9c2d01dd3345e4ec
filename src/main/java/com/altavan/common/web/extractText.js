function getText() { return document.body.innerText; }
