-- Bundled push-news store; the build turns it into assets/push.sqlite with sqlite3.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE news (title TEXT, message TEXT, created TEXT DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now')));
INSERT INTO news VALUES ('Welcome', 'News about chemical safety will appear here.', '2014-01-30 00:00:00.000');
