-- The database asset: the schema and the AppInfo row; the books come from the server.
CREATE TABLE bookinfo (AppKey TEXT, ID INTEGER, BookKey TEXT, Next TEXT, Title TEXT, Media INTEGER, Date TEXT, Unreads TEXT);
CREATE TABLE bookContent (BookID INTEGER, ID INTEGER, Title BLOB, ParID INTEGER, PageNo INTEGER, Next INTEGER, Text BLOB, Media INTEGER, Size REAL, Date TEXT);
CREATE TABLE DownContent (BookID INTEGER, ID INTEGER, Title BLOB, ParID INTEGER, PageNo INTEGER, Next INTEGER, Media INTEGER, Size REAL, Date TEXT);
CREATE TABLE AppInfo (AppKey TEXT, Date TEXT);
INSERT INTO AppInfo (AppKey) VALUES ('booklib');
