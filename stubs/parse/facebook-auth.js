// Stand-in for Facebook's token check (graph.facebook.com can't be reached from here): a
// parse-server auth module for the "facebook" authData key. It accepts authData that names a
// Facebook user id and carries the access token that the SimpleFacebook stand-in issues for it.
function validateAuthData(authData) {
  if (typeof authData.id === 'string' && authData.id && authData.access_token === `token-${authData.id}`) {
    return Promise.resolve();
  }
  const error = new Error('Facebook auth is invalid for this user.');
  error.code = 101;
  return Promise.reject(error);
}

function validateAppId() {
  return Promise.resolve();
}

module.exports = { validateAuthData, validateAppId };
