/*
 * Stand-in host platform: submits every form marked data-json with the name of the button
 * pressed, then follows the answer's redirect (relative to the application root) or shows its
 * errors next to the fields and above the form. A handler that answers HTML replaces the page.
 */
document.addEventListener('submit', function (event) {
  var form = event.target;
  if (!form.hasAttribute('data-json')) return;
  event.preventDefault();
  var data = new FormData(form);
  if (event.submitter && event.submitter.name) data.append(event.submitter.name, event.submitter.value || '');
  if (form.onbeforejson) form.onbeforejson(data);
  var root = document.body.getAttribute('data-context') || '';
  form.querySelectorAll('.field-error').forEach(function (e) { e.remove(); });
  var box = document.getElementById('form-errors');
  if (box) box.textContent = '';
  fetch(form.action, {method: 'POST', body: data, headers: {'X-Requested-With': 'XMLHttpRequest', 'Accept': 'application/json'}})
    .then(function (response) {
      var type = response.headers.get('Content-Type') || '';
      if (type.indexOf('json') < 0) {
        return response.text().then(function (html) { document.open(); document.write(html); document.close(); });
      }
      return response.json().then(function (body) {
        if (body.redirect) {
          window.location.href = root + '/' + body.redirect.replace(/^\//, '');
          return;
        }
        (body.errors || []).forEach(function (error) {
          var field = error.field ? form.querySelector('[name="' + error.field + '"]') : null;
          var p = document.createElement('p');
          p.className = 'error field-error';
          p.textContent = error.message;
          if (field) field.insertAdjacentElement('afterend', p); else if (box) box.appendChild(p);
        });
        if (body.success && box) box.textContent = 'OK';
      });
    });
});
